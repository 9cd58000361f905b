/*
 * Returns the text after a file name's last dot, or empty.
 */
package app.file

import java.io.File

fun File.fileExtension(): String = this.name.substringAfterLast('.', "")

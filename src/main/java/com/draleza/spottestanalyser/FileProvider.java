/*
 * Subclasses the AndroidX FileProvider without adding anything, so the app has its own provider
 * class.
 */
package com.draleza.spottestanalyser;

public class FileProvider extends androidx.core.content.FileProvider {
}

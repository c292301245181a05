/*
 * Empty subclass of the AndroidX FileProvider, declared under its own class name.
 */
package cxx.mobi.tools;

public class FileProvider extends androidx.core.content.FileProvider {
}

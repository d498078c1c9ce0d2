/* Stand-in for the native part of the photo filter library (libNativeImageProcessor): the filters
 * in stubs/java do their work in Java, so the editors' System.loadLibrary only has to find it. */
int native_image_processor_loaded(void) { return 1; }

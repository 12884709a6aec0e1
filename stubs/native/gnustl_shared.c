/* Stand-in for the C++ runtime libgnustl_shared that Capture.java loads first: empty, as the C stand-in of
 * libCapture needs no C++ runtime. */

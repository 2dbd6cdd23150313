/* Stand-in for the pjsua2 native library (see README): Sip's System.loadLibrary("pjsua2")
 * loads it; the stack itself is the Java stand-in in stubs/java/org/pjsip/pjsua2. */
int pjsua2_stand_in(void)
{
	return 1;
}

/* Stand-in for FMOD's native library (libfmod): empty, so that loading "fmod" succeeds. */
void fmod_stand_in(void) {}

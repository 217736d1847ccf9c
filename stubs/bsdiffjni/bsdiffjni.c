/* Stand-in for the native library bsdiffjni: UnityDevice.bspatch(old, new, patch) runs Debian's
 * bspatch (package bsdiff) on the three paths and waits for it. */
#include <jni.h>
#include <spawn.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT void JNICALL Java_com_braremex_wlcs_UnityDevice_bspatch(JNIEnv *env, jclass cls,
		jstring oldPath, jstring newPath, jstring patchPath)
{
	const char *oldFile = (*env)->GetStringUTFChars(env, oldPath, NULL);
	const char *newFile = (*env)->GetStringUTFChars(env, newPath, NULL);
	const char *patchFile = (*env)->GetStringUTFChars(env, patchPath, NULL);
	char *argv[] = { "bspatch", (char *) oldFile, (char *) newFile, (char *) patchFile, NULL };
	pid_t pid;
	if (posix_spawnp(&pid, "bspatch", NULL, NULL, argv, environ) == 0)
		waitpid(pid, NULL, 0);
	(*env)->ReleaseStringUTFChars(env, oldPath, oldFile);
	(*env)->ReleaseStringUTFChars(env, newPath, newFile);
	(*env)->ReleaseStringUTFChars(env, patchPath, patchFile);
}

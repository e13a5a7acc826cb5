/*
 * Stand-in for the app's native library "happygo": the JNI bridge behind GameView.GoInit and
 * GameView.GoSendCmd. The Go engine is GNU Go (Debian's gnugo package), run as a child process
 * that speaks GTP over pipes.
 *
 * GoInit starts "gnugo --mode gtp --never-resign" (a running engine is closed first).
 * GoSendCmd writes one command line and returns the engine's reply up to the blank line that ends
 * a GTP answer, without the trailing newlines. Calls from any thread are serialised.
 */
#define _GNU_SOURCE
#include <fcntl.h>
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pid_t engine = -1;
static FILE *to_engine;
static FILE *from_engine;

static void stop_engine(void)
{
	if (engine < 0)
		return;
	fclose(to_engine);
	fclose(from_engine);
	waitpid(engine, NULL, 0);
	engine = -1;
}

static int start_engine(void)
{
	int in[2], out[2];
	if (pipe2(in, O_CLOEXEC) != 0)
		return -1;
	if (pipe2(out, O_CLOEXEC) != 0) {
		close(in[0]);
		close(in[1]);
		return -1;
	}
	pid_t pid = fork();
	if (pid < 0) {
		close(in[0]);
		close(in[1]);
		close(out[0]);
		close(out[1]);
		return -1;
	}
	if (pid == 0) {
		dup2(in[0], 0);
		dup2(out[1], 1);
		/* Debian installs gnugo in /usr/games, which is not always on PATH. */
		execlp("gnugo", "gnugo", "--mode", "gtp", "--never-resign", (char *)NULL);
		execl("/usr/games/gnugo", "gnugo", "--mode", "gtp", "--never-resign", (char *)NULL);
		_exit(127);
	}
	close(in[0]);
	close(out[1]);
	engine = pid;
	to_engine = fdopen(in[1], "w");
	from_engine = fdopen(out[0], "r");
	return 0;
}

/* The level argument is not used: NewGame sends "level" itself. */
JNIEXPORT jstring JNICALL Java_com_fenvonix_HappyGo_GameView_GoInit(JNIEnv *env, jobject self, jfloat level)
{
	pthread_mutex_lock(&lock);
	stop_engine();
	int rc = start_engine();
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, rc == 0 ? "= " : "? engine not started");
}

JNIEXPORT jstring JNICALL Java_com_fenvonix_HappyGo_GameView_GoSendCmd(JNIEnv *env, jobject self, jstring cmd)
{
	const char *text = (*env)->GetStringUTFChars(env, cmd, NULL);
	size_t size = 256, len = 0;
	char *reply = malloc(size);
	char line[4096];
	reply[0] = '\0';

	pthread_mutex_lock(&lock);
	if (engine < 0 || fprintf(to_engine, "%s\n", text) < 0 || fflush(to_engine) != 0) {
		strcpy(reply, "? engine not running");
		len = strlen(reply);
	} else {
		while (fgets(line, sizeof line, from_engine) != NULL) {
			if (line[0] == '\n' && len > 0)
				break;
			size_t n = strlen(line);
			if (len + n + 1 > size) {
				size = (len + n + 1) * 2;
				reply = realloc(reply, size);
			}
			memcpy(reply + len, line, n + 1);
			len += n;
		}
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, cmd, text);

	while (len > 0 && (reply[len - 1] == '\n' || reply[len - 1] == '\r'))
		reply[--len] = '\0';
	jstring result = (*env)->NewStringUTF(env, reply);
	free(reply);
	return result;
}

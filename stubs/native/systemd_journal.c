/* Stand-in for the device's journald logging library (libgxl.forum.logging.systemd.library.so),
 * behind com.se.gxl.systemd.journal.jni.NativeSystemdLog. Each log or audit record becomes one
 * line on stderr: time, service name, level, [class name], message, then " | " and the stack
 * trace (line breaks written as "\n"). Records above the level in env GXL_LOG_LEVEL
 * (critical|error|warning|info|debug|trace, default info) are dropped; audit records always pass. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

enum { CRIT, ERR, WARN, INFO, DBG, TRACE };
static const char *names[] = {"CRITICAL", "ERROR", "WARNING", "INFO", "DEBUG", "TRACE"};
static char service[128] = "java";
static int level = -1;

static int threshold(void) {
  if (level < 0) {
    const char *v = getenv("GXL_LOG_LEVEL");
    level = INFO;
    for (int i = 0; v && i <= TRACE; i++)
      if (!strncasecmp(v, names[i], 3)) level = i;
  }
  return level;
}

static void put(JNIEnv *env, jstring s) {
  if (!s) { fputs("null", stderr); return; }
  const char *c = (*env)->GetStringUTFChars(env, s, NULL);
  for (const char *p = c; *p; p++)
    if (*p == '\n') fputs("\\n", stderr); else if (*p != '\r') fputc(*p, stderr);
  (*env)->ReleaseStringUTFChars(env, s, c);
}

static void head(const char *lv) {
  struct timespec ts; struct tm tm; char buf[32];
  clock_gettime(CLOCK_REALTIME, &ts);
  strftime(buf, sizeof buf, "%Y-%m-%d %H:%M:%S", localtime_r(&ts.tv_sec, &tm));
  fprintf(stderr, "%s.%03ld %s %s ", buf, ts.tv_nsec / 1000000, service, lv);
}

static void rec(JNIEnv *env, int lv, jstring cls, jstring msg, jstring st) {
  if (lv > threshold()) return;
  flockfile(stderr);
  head(names[lv]); fputc('[', stderr); put(env, cls); fputs("] ", stderr); put(env, msg);
  if (st) { fputs(" | ", stderr); put(env, st); }
  fputc('\n', stderr);
  funlockfile(stderr);
}

#define P(n) Java_com_se_gxl_systemd_journal_jni_NativeSystemdLog_##n
#define SEND(name, lv) \
  JNIEXPORT void JNICALL P(name##__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2)( \
      JNIEnv *env, jobject self, jstring cls, jstring msg, jstring st) { rec(env, lv, cls, msg, st); } \
  JNIEXPORT void JNICALL P(name##__Ljava_lang_String_2Ljava_lang_String_2)( \
      JNIEnv *env, jobject self, jstring cls, jstring msg) { rec(env, lv, cls, msg, NULL); }
SEND(sendCritic, CRIT)
SEND(sendError, ERR)
SEND(sendWarning, WARN)
SEND(sendInfo, INFO)
SEND(sendDebug, DBG)
SEND(sendTrace, TRACE)

JNIEXPORT void JNICALL P(initInstance)(JNIEnv *env, jobject self, jstring name) {
  if (!name) return;
  const char *c = (*env)->GetStringUTFChars(env, name, NULL);
  snprintf(service, sizeof service, "%s", c);
  (*env)->ReleaseStringUTFChars(env, name, c);
}

JNIEXPORT jboolean JNICALL P(isWarnEnabled)(JNIEnv *env, jobject self) { return threshold() >= WARN; }
JNIEXPORT jboolean JNICALL P(isInfoEnabled)(JNIEnv *env, jobject self) { return threshold() >= INFO; }
JNIEXPORT jboolean JNICALL P(isDebugEnabled)(JNIEnv *env, jobject self) { return threshold() >= DBG; }
JNIEXPORT jboolean JNICALL P(isTraceEnabled)(JNIEnv *env, jobject self) { return threshold() >= TRACE; }

JNIEXPORT void JNICALL P(sendAudit)(JNIEnv *env, jobject self, jstring id, jstring msg,
                                    jstring payload1, jstring payload2, jstring ip) {
  flockfile(stderr);
  head("AUDIT"); put(env, id); fputs(" msg=", stderr); put(env, msg);
  fputs(" payload1=", stderr); put(env, payload1); fputs(" payload2=", stderr); put(env, payload2);
  fputs(" ip=", stderr); put(env, ip); fputc('\n', stderr);
  funlockfile(stderr);
}

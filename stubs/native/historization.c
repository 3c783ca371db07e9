/* Stand-in for the device's time-series JNI library (libgxl.historization.jni.library.so), behind
 * com.se.iotbridge.historization.jni.NativeTimeSeries and HeaderConverter. Storage is Debian's
 * librrd: the String[] handed to create/update/first/last/fetch are rrdtool argument vectors
 * (RRDParametersHelper). The CSV join and the enum map (id -> enum string) are kept here. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <rrd.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define F(n) Java_com_se_iotbridge_historization_jni_NativeTimeSeries_##n
/* one librrd call at a time: its time parser keeps static state */
static pthread_mutex_t rrd_lock = PTHREAD_MUTEX_INITIALIZER, map_lock = PTHREAD_MUTEX_INITIALIZER;

static char *str(JNIEnv *env, jstring s) {
  const char *c = (*env)->GetStringUTFChars(env, s, NULL);
  char *r = strdup(c);
  (*env)->ReleaseStringUTFChars(env, s, c);
  return r;
}

/* own: the vector as given; v: the mutable copy librrd may reorder */
typedef struct { int n; char **own, **v; } args_t;

static args_t args(JNIEnv *env, jobjectArray a) {
  args_t r = {(*env)->GetArrayLength(env, a)};
  r.own = calloc(r.n + 1, sizeof(char *));
  r.v = calloc(r.n + 1, sizeof(char *));
  for (int i = 0; i < r.n; i++) {
    jstring s = (*env)->GetObjectArrayElement(env, a, i);
    r.own[i] = r.v[i] = str(env, s);
    (*env)->DeleteLocalRef(env, s);
  }
  return r;
}

static void done(args_t *a) {
  for (int i = 0; i < a->n; i++) free(a->own[i]);
  free(a->own); free(a->v);
}

static const char *opt(args_t *a, const char *o1, const char *o2) {
  for (int i = 0; i + 1 < a->n; i++)
    if (!strcmp(a->own[i], o1) || !strcmp(a->own[i], o2)) return a->own[i + 1];
  return NULL;
}

static void err(const char *what) {
  fprintf(stderr, "librrd %s: %s\n", what, rrd_get_error());
  rrd_clear_error();
}

static void val(FILE *f, double v) {
  if (isnan(v)) fputs("nan", f); else fprintf(f, "%.15g", v);
}

static long step_of(const char *file) {
  long s = -1;
  rrd_info_t *info = rrd_info_r(file);
  for (rrd_info_t *p = info; p; p = p->next)
    if (!strcmp(p->key, "step")) s = p->value.u_cnt;
  rrd_info_free(info);
  rrd_clear_error();
  return s;
}

/* 0 = file made, 1 = the --source file already has this --step (nothing made), -1 = failure */
JNIEXPORT jint JNICALL F(create)(JNIEnv *env, jobject self, jobjectArray ja) {
  args_t a = args(env, ja);
  const char *src = opt(&a, "--source", "-r"), *step = opt(&a, "--step", "-s");
  pthread_mutex_lock(&rrd_lock);
  int rc = src && step && step_of(src) == atol(step) ? 1 : rrd_create(a.n, a.v);
  if (rc < 0) err("create");
  pthread_mutex_unlock(&rrd_lock);
  done(&a);
  return rc;
}

/* 0 = stored, -2 = the file (argv[1]) is missing, -1 = other failure */
JNIEXPORT jint JNICALL F(update)(JNIEnv *env, jobject self, jobjectArray ja) {
  args_t a = args(env, ja);
  int rc = -2;
  if (a.n > 1 && !access(a.own[1], F_OK)) {
    pthread_mutex_lock(&rrd_lock);
    if ((rc = rrd_update(a.n, a.v)) != 0) err("update");
    pthread_mutex_unlock(&rrd_lock);
  }
  done(&a);
  return rc;
}

static jlong stamp(JNIEnv *env, jobjectArray ja, int last) {
  args_t a = args(env, ja);
  pthread_mutex_lock(&rrd_lock);
  time_t t = last ? rrd_last(a.n, a.v) : rrd_first(a.n, a.v);
  if (t < 0) err(last ? "last" : "first");
  pthread_mutex_unlock(&rrd_lock);
  done(&a);
  return t;
}

JNIEXPORT jlong JNICALL F(first)(JNIEnv *env, jobject self, jobjectArray ja) { return stamp(env, ja, 0); }
JNIEXPORT jlong JNICALL F(last)(JNIEnv *env, jobject self, jobjectArray ja) { return stamp(env, ja, 1); }

/* Rows of a fetch vector {"fetch", file, CF, -s, S, -e, E[, -r, R]} inside (S, E], from the file's
 * single LAST archive. FIRST and AVERAGE, which the files do not hold, are consolidated here over
 * R when R is larger than the file step. Returns the row count, -1 on failure. */
static int rows(args_t *a, long **ts, double **vs) {
  const char *s = opt(a, "-s", "--start"), *e = opt(a, "-e", "--end"), *r = opt(a, "-r", "--resolution");
  const char *cf = a->n > 2 ? a->own[2] : "LAST";
  int avg = !strcmp(cf, "AVERAGE"), first = !strcmp(cf, "FIRST");
  if (avg || first) a->v[2] = (char *) "LAST";
  time_t start, end; unsigned long step, cnt; char **names; rrd_value_t *data;
  pthread_mutex_lock(&rrd_lock);
  int rc = rrd_fetch(a->n, a->v, &start, &end, &step, &cnt, &names, &data);
  if (rc) err("fetch");
  pthread_mutex_unlock(&rrd_lock);
  if (rc) return -1;
  long lo = s ? atol(s) : start, hi = e ? atol(e) : end, res = r ? atol(r) : 0, n = 0;
  long total = (end - start) / step;
  *ts = malloc((total + 1) * sizeof(long));
  *vs = malloc((total + 1) * sizeof(double));
  int group = (avg || first) && res > (long) step, k = 0;
  double sum = 0;
  for (long i = 0; i < total; i++) {
    long t = start + (i + 1) * step;
    double v = data[i * cnt];
    if (t <= lo || t > hi) continue;
    if (!group) { (*ts)[n] = t; (*vs)[n++] = v; continue; }
    long b = (t + res - 1) / res * res;   /* end of the R bucket holding t */
    if (!n || (*ts)[n - 1] != b) { (*ts)[n] = b; (*vs)[n++] = first ? v : NAN; sum = 0; k = 0; }
    if (avg && !isnan(v)) { sum += v; (*vs)[n - 1] = sum / ++k; }
    if (first && isnan((*vs)[n - 1])) (*vs)[n - 1] = v;
  }
  for (unsigned long i = 0; i < cnt; i++) free(names[i]);
  free(names); free(data);
  return n;
}

/* "<epoch>: <value>" per row, "nan" for unknown; null when librrd cannot read the file.
 * samplingPeriod is not needed: the step comes from the file. */
JNIEXPORT jobjectArray JNICALL F(fetch)(JNIEnv *env, jobject self, jobjectArray ja, jint samplingPeriod) {
  args_t a = args(env, ja);
  long *ts; double *vs;
  int n = rows(&a, &ts, &vs);
  done(&a);
  if (n < 0) return NULL;
  jobjectArray out = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
  char line[64];
  for (int i = 0; i < n; i++) {
    FILE *f = fmemopen(line, sizeof line, "w");
    fprintf(f, "%ld: ", ts[i]); val(f, vs[i]); fputc(0, f); fclose(f);
    jstring s = (*env)->NewStringUTF(env, line);
    (*env)->SetObjectArrayElement(env, out, i, s);
    (*env)->DeleteLocalRef(env, s);
  }
  free(ts); free(vs);
  return out;
}

/* enum map: measurement id -> (numeric id, enum string) */
typedef struct node { char *key, *text; short id; struct node *next; } node;
static node *map;

static void map_put(char *key, short id, char *text) {
  node *p = map;
  while (p && (p->id != id || strcmp(p->key, key))) p = p->next;
  if (p) { free(p->text); free(key); p->text = text; return; }
  p = malloc(sizeof *p);
  *p = (node) {key, text, id, map};
  map = p;
}

/* drops the entries whose key equals id (or, with prefix set, starts with it) */
static void map_drop(const char *id, int prefix) {
  size_t len = strlen(id);
  for (node **pp = &map; *pp;) {
    node *p = *pp;
    if (prefix ? !strncmp(p->key, id, len) : !strcmp(p->key, id)) {
      *pp = p->next; free(p->key); free(p->text); free(p);
    } else pp = &p->next;
  }
}

static const char *map_get(const char *key, size_t len, short id) {
  for (node *p = map; p; p = p->next)
    if (p->id == id && strlen(p->key) == len && !strncmp(p->key, key, len)) return p->text;
  return NULL;
}

/* Map<String, NumericStringPairs>: each value's getValuePairsList() holds IDValuePair{short id, String enumString} */
JNIEXPORT void JNICALL F(loadEnumMap)(JNIEnv *env, jobject self, jobject jmap) {
  jclass coll = (*env)->FindClass(env, "java/util/Collection"), entry = (*env)->FindClass(env, "java/util/Map$Entry");
  jmethodID toArray = (*env)->GetMethodID(env, coll, "toArray", "()[Ljava/lang/Object;");
  jmethodID getKey = (*env)->GetMethodID(env, entry, "getKey", "()Ljava/lang/Object;");
  jmethodID getValue = (*env)->GetMethodID(env, entry, "getValue", "()Ljava/lang/Object;");
  jobject set = (*env)->CallObjectMethod(env, jmap, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, jmap), "entrySet", "()Ljava/util/Set;"));
  jobjectArray entries = (*env)->CallObjectMethod(env, set, toArray);
  pthread_mutex_lock(&map_lock);
  map_drop("", 1);
  for (int i = 0, n = (*env)->GetArrayLength(env, entries); i < n; i++) {
    (*env)->PushLocalFrame(env, 16);
    jobject en = (*env)->GetObjectArrayElement(env, entries, i), pairs = (*env)->CallObjectMethod(env, en, getValue);
    jstring key = (*env)->CallObjectMethod(env, en, getKey);
    jobject list = (*env)->CallObjectMethod(env, pairs, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pairs), "getValuePairsList", "()Ljava/util/List;"));
    jobjectArray items = (*env)->CallObjectMethod(env, list, toArray);
    for (int j = 0, m = (*env)->GetArrayLength(env, items); j < m; j++) {
      jobject it = (*env)->GetObjectArrayElement(env, items, j);
      jclass c = (*env)->GetObjectClass(env, it);
      jstring text = (*env)->GetObjectField(env, it, (*env)->GetFieldID(env, c, "enumString", "Ljava/lang/String;"));
      map_put(str(env, key), (*env)->GetShortField(env, it, (*env)->GetFieldID(env, c, "id", "S")), str(env, text));
      (*env)->DeleteLocalRef(env, text); (*env)->DeleteLocalRef(env, c); (*env)->DeleteLocalRef(env, it);
    }
    (*env)->PopLocalFrame(env, NULL);
  }
  pthread_mutex_unlock(&map_lock);
}

JNIEXPORT void JNICALL F(updateRecord)(JNIEnv *env, jobject self, jstring id, jdouble num, jstring text) {
  char *k = str(env, id), *t = str(env, text);
  pthread_mutex_lock(&map_lock);
  map_put(k, (short) num, t);
  pthread_mutex_unlock(&map_lock);
}

static void drop(JNIEnv *env, jstring id, int prefix) {
  char *k = str(env, id);
  pthread_mutex_lock(&map_lock);
  map_drop(k, prefix);
  pthread_mutex_unlock(&map_lock);
  free(k);
}

JNIEXPORT void JNICALL F(deleteEntriesForDevice)(JNIEnv *env, jobject self, jstring id) { drop(env, id, 1); }
JNIEXPORT void JNICALL F(deleteEntriesForMeasurement)(JNIEnv *env, jobject self, jstring id) { drop(env, id, 0); }

/* One line per timestamp: "<local time>;<v1>;<v2>...", the measurements' rows joined on their
 * epoch (a measurement without a row at that time leaves its cell empty). Local time is UTC plus
 * offsetStart minutes, or offsetEnd minutes after an odd number of the DST transition epochs in
 * dst. An enum measurement (column id, up to a '#', found in the enum map) prints its string.
 * The third argument (the caller passes the separator ";") is not needed: rows come from each
 * vector's own CF. */
JNIEXPORT jstring JNICALL F(fetchCsv)(JNIEnv *env, jobject self, jobjectArray ms, jobjectArray cols,
                                      jstring functions, jlong offsetStart, jlong offsetEnd, jobjectArray dst) {
  int m = (*env)->GetArrayLength(env, ms), nd = (*env)->GetArrayLength(env, dst);
  long *ts[m], dt[nd + 1]; double *vs[m]; int n[m], k[m]; char *col[m];
  for (int i = 0; i < m; i++) {
    jobjectArray one = (*env)->GetObjectArrayElement(env, ms, i);
    jstring c = (*env)->GetObjectArrayElement(env, cols, i);
    args_t a = args(env, one);
    n[i] = rows(&a, &ts[i], &vs[i]);
    if (n[i] < 0) n[i] = 0, ts[i] = NULL, vs[i] = NULL;
    done(&a);
    col[i] = str(env, c);
    k[i] = 0;
    (*env)->DeleteLocalRef(env, one); (*env)->DeleteLocalRef(env, c);
  }
  for (int j = 0; j < nd; j++) {
    char *d = str(env, (*env)->GetObjectArrayElement(env, dst, j));
    dt[j] = atol(d); free(d);
  }
  char *buf; size_t len;
  FILE *f = open_memstream(&buf, &len);
  pthread_mutex_lock(&map_lock);
  for (;;) {
    long t = -1;
    for (int i = 0; i < m; i++)
      if (k[i] < n[i] && (t < 0 || ts[i][k[i]] < t)) t = ts[i][k[i]];
    if (t < 0) break;
    int passed = 0;
    for (int j = 0; j < nd; j++) passed += t >= dt[j];
    time_t local = t + 60 * (passed % 2 && offsetEnd != -1 ? offsetEnd : offsetStart);
    struct tm tm; char when[32];
    strftime(when, sizeof when, "%Y-%m-%d %H:%M:%S", gmtime_r(&local, &tm));
    fputs(when, f);
    for (int i = 0; i < m; i++) {
      fputc(';', f);
      if (k[i] >= n[i] || ts[i][k[i]] != t) continue;
      double v = vs[i][k[i]++];
      const char *text = isnan(v) ? NULL : map_get(col[i], strcspn(col[i], "#"), (short) v);
      if (text) fputs(text, f); else val(f, v);
    }
    fputc('\n', f);
  }
  pthread_mutex_unlock(&map_lock);
  fclose(f);
  jstring out = (*env)->NewStringUTF(env, buf);
  free(buf);
  for (int i = 0; i < m; i++) free(ts[i]), free(vs[i]), free(col[i]);
  return out;
}

/* Files librrd wrote hold the single RRA:LAST archive already: nothing to remove. */
JNIEXPORT jboolean JNICALL F(migrateDatabase)(JNIEnv *env, jobject self, jstring path) {
  return JNI_TRUE;
}

/* A file librrd on this machine can read is already in the current header layout: IOTB_EALREADY
 * (DatabaseMigrationManager moves it back); anything else is IOTB_EBADF. */
JNIEXPORT jstring JNICALL Java_com_se_iotbridge_historization_jni_HeaderConverter_convert(
    JNIEnv *env, jobject self, jstring oldFile, jstring newFile) {
  char *f = str(env, oldFile);
  pthread_mutex_lock(&rrd_lock);
  time_t t = rrd_first_r(f, 0);
  if (t < 0) err("convert");
  pthread_mutex_unlock(&rrd_lock);
  free(f);
  return (*env)->NewStringUTF(env, t < 0 ? "IOTB_EBADF" : "IOTB_EALREADY");
}

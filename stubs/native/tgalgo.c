/*
 * Plain stand-in for the EKG algorithm libraries libTGECG.so and libTGRpeak.so, which can't be
 * had. It exports only the JNI functions of com.obrozo.algorithm.NativeECG that TGLibEKG calls,
 * and computes simply from the samples it is given: R peaks by an adaptive threshold, the RR
 * interval between them, heart rate and HRV (SDNN) from the RR intervals, and the sleep summary
 * from the phase records. The build compiles it twice, as libTGECG and libTGRpeak (NativeAlgo
 * loads the latter; no Java code calls its functions).
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define FS 512              /* samples per second as TGLibEKG feeds them */
#define REFRACTORY (FS / 4) /* no second R peak within 250 ms */
#define MAX_RR 256
#define MAX_SLEEP 4096

static int sample_count, last_peak, is_peak, new_rr, hr, sq_threshold;
static int rr[MAX_RR], rr_total;
static double peak_level, baseline, last_dev, prev1, prev2, prev3;
static double stress_param[16];

static void ecg_reset(void)
{
    sample_count = 0; last_peak = -1; is_peak = 0; new_rr = -1; hr = -1; rr_total = 0;
    peak_level = baseline = last_dev = 0; prev1 = prev2 = prev3 = 0;
}

/* the last n RR intervals (all when fewer) */
static int rr_last(int n, int *out)
{
    int k = rr_total < n ? rr_total : n, i;
    for (i = 0; i < k; i++) out[i] = rr[(rr_total - k + i) % MAX_RR];
    return k;
}

static int sdnn(void)
{
    int v[MAX_RR], k = rr_last(MAX_RR, v), i;
    double mean = 0, var = 0;
    if (k < 2) return -1;
    for (i = 0; i < k; i++) mean += v[i];
    mean /= k;
    for (i = 0; i < k; i++) var += (v[i] - mean) * (v[i] - mean);
    return (int) (sqrt(var / (k - 1)) + 0.5);
}

static int clamp100(int v) { return v < 0 ? 0 : v > 100 ? 100 : v; }

JNIEXPORT void JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGInit(JNIEnv *e, jclass c, jint overlap) { ecg_reset(); }

JNIEXPORT void JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGAddSample(JNIEnv *e, jclass c, jshort s)
{
    /* distance from a slowly following baseline, so a flat signal gives no peaks */
    double x;
    if (sample_count == 0) baseline = s;
    x = fabs(s - baseline);
    baseline += (s - baseline) / 64;
    is_peak = 0; new_rr = -1;
    /* the threshold follows the highest peak seen, decaying by half in about two seconds;
       the first second only learns it, so noise before the first R wave is no peak */
    peak_level *= 0.99932;
    if (x > peak_level) peak_level = x;
    if (sample_count >= FS && peak_level > 0 && x > 0.6 * peak_level && last_dev <= 0.6 * peak_level
            && (last_peak < 0 || sample_count - last_peak > REFRACTORY)) {
        is_peak = 1;
        if (last_peak >= 0) {
            new_rr = (sample_count - last_peak) * 1000 / FS;
            rr[rr_total++ % MAX_RR] = new_rr;
            hr = 60000 / new_rr;
        }
        last_peak = sample_count;
    }
    last_dev = x;
    prev3 = prev2; prev2 = prev1; prev1 = s;
    sample_count++;
}

JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGGetSmoothedRaw(JNIEnv *e, jclass c) { return (jint) ((prev1 + prev2 + prev3) / 3); }
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGIsRPeak(JNIEnv *e, jclass c) { return is_peak; }
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGGetRRint(JNIEnv *e, jclass c) { return new_rr; }
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGGetTotalRriCount(JNIEnv *e, jclass c) { return rr_total; }
/* the heart rate of the newest RR interval, reported on the sample that closes it */
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGGetHeartRate(JNIEnv *e, jclass c) { return new_rr > 0 ? hr : -1; }

/* heart rate from the median of the last five RR intervals */
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGGetHRRobust(JNIEnv *e, jclass c)
{
    int v[5], k = rr_last(5, v), i, j, t;
    if (k == 0) return -1;
    for (i = 1; i < k; i++) for (j = i; j > 0 && v[j - 1] > v[j]; j--) { t = v[j]; v[j] = v[j - 1]; v[j - 1] = t; }
    return 60000 / v[k / 2];
}

JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGComputeHRVNow(JNIEnv *e, jclass c) { return sdnn(); }
/* low variability reads as stress, high variability as a good mood */
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGComputeStressNow(JNIEnv *e, jclass c) { int s = sdnn(); return s < 0 ? -1 : 100 - clamp100(s); }
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGComputeMoodNow(JNIEnv *e, jclass c) { int s = sdnn(); return s < 0 ? -1 : clamp100(s); }
JNIEXPORT void JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGResetStress(JNIEnv *e, jclass c) { rr_total = 0; }

JNIEXPORT void JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSetStressParam(JNIEnv *e, jclass c, jint mode, jint age, jint start, jint end, jdoubleArray param)
{
    jsize n = (*e)->GetArrayLength(e, param);
    (*e)->GetDoubleArrayRegion(e, param, 0, n < 16 ? n : 16, stress_param);
}

/* the stress table given with the parameters, with the newest stress value in its last slot */
JNIEXPORT jdoubleArray JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGStressExportData(JNIEnv *e, jclass c)
{
    jdoubleArray out = (*e)->NewDoubleArray(e, 16);
    int s = sdnn();
    stress_param[15] = s < 0 ? 0 : 100 - clamp100(s);
    (*e)->SetDoubleArrayRegion(e, out, 0, 16, stress_param);
    return out;
}

/* heart age: the age, older by one year for every 2 ms of mean SDNN under 50 ms, younger above */
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGComputeHeartAge(JNIEnv *e, jclass c, jint age, jint gender, jintArray rrHist, jintArray sdnnHist)
{
    jsize n = (*e)->GetArrayLength(e, rrHist), i;
    jint *v = (*e)->GetIntArrayElements(e, rrHist, NULL);
    double mean = 0;
    for (i = 0; i < n; i++) mean += v[i];
    (*e)->ReleaseIntArrayElements(e, rrHist, v, JNI_ABORT);
    if (n == 0) return age;
    return age + (int) ((50 - mean / n) / 2);
}

/* quality: the share of RR intervals in 300..2000 ms, in percent */
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGGetSignalQuality(JNIEnv *e, jclass c)
{
    int v[MAX_RR], k = rr_last(MAX_RR, v), i, good = 0;
    if (k == 0) return 0;
    for (i = 0; i < k; i++) if (v[i] >= 300 && v[i] <= 2000) good++;
    return good * 100 / k;
}

JNIEXPORT jdouble JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGGetSignalQualitySoFar(JNIEnv *e, jclass c)
{
    return Java_com_obrozo_algorithm_NativeECG_tgECGGetSignalQuality(e, c);
}

JNIEXPORT void JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSetSignalQualityThreshold(JNIEnv *e, jclass c, jint t) { sq_threshold = t; }
JNIEXPORT jstring JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGGetAlgoVersion(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "1.0 stand-in"); }

JNIEXPORT jbyteArray JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGGetSleepVersion(JNIEnv *e, jclass c)
{
    jbyte v[3] = {1, 0, 0};
    jbyteArray out = (*e)->NewByteArray(e, 3);
    (*e)->SetByteArrayRegion(e, out, 0, 3, v);
    return out;
}

/* sleep: phase records (seconds, phase 0 unknown, 1 restless, 2 light, 3 deep, 4 awake) in time order */
static double sl_time[MAX_SLEEP];
static jchar sl_phase[MAX_SLEEP];
static int sl_count, out_count;
static jlong out_time[MAX_SLEEP];
static jchar out_phase[MAX_SLEEP];
static int s_duration, s_pre, s_post, s_not, s_deep, s_light, s_wake, s_total, s_eff;

static void summary_reset(void)
{
    s_duration = s_pre = s_post = s_not = s_deep = s_light = s_wake = s_total = s_eff = 0;
}

JNIEXPORT void JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepInit(JNIEnv *e, jclass c)
{
    sl_count = out_count = 0;
    summary_reset();
}

JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepAddData(JNIEnv *e, jclass c, jdouble t, jbyte phase)
{
    int i;
    if (sl_count == MAX_SLEEP || phase < 0 || phase > 4) return -1;
    for (i = sl_count; i > 0 && sl_time[i - 1] > t; i--) { sl_time[i] = sl_time[i - 1]; sl_phase[i] = sl_phase[i - 1]; }
    sl_time[i] = t; sl_phase[i] = (jchar) phase; sl_count++;
    return 0;
}

/* minutes per phase within [begin, end]; each record's phase lasts until the next record */
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepAnalyzePhase(JNIEnv *e, jclass c, jdouble begin, jdouble end)
{
    double first_sleep = -1, last_sleep = -1, from, to;
    int i, asleep = 0;
    summary_reset();
    if (end <= begin) return -1;
    s_duration = (int) ((end - begin) / 60);
    for (i = 0; i < sl_count; i++) {
        from = sl_time[i] < begin ? begin : sl_time[i];
        to = i + 1 < sl_count ? sl_time[i + 1] : end;
        if (to > end) to = end;
        if (to <= from) continue;
        if (sl_phase[i] == 2 || sl_phase[i] == 3) {
            if (sl_phase[i] == 2) s_light += (int) ((to - from) / 60); else s_deep += (int) ((to - from) / 60);
            if (first_sleep < 0) first_sleep = from;
            last_sleep = to;
            asleep = 1;
        } else {
            s_not += (int) ((to - from) / 60);
            if (asleep) s_wake++;
            asleep = 0;
        }
    }
    if (first_sleep < 0) return -1;
    s_pre = (int) ((first_sleep - begin) / 60);
    s_post = (int) ((end - last_sleep) / 60);
    if (s_wake > 0 && last_sleep < end) s_wake--; /* the final wake-up is no interruption */
    s_total = s_light + s_deep;
    s_eff = s_duration > 0 ? s_total * 100 / s_duration : 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepGetDuration(JNIEnv *e, jclass c) { return s_duration; }
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepGetAwakePresleep(JNIEnv *e, jclass c) { return s_pre; }
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepGetAwakePostsleep(JNIEnv *e, jclass c) { return s_post; }
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepGetNotsleep(JNIEnv *e, jclass c) { return s_not; }
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepGetDeepsleep(JNIEnv *e, jclass c) { return s_deep; }
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepGetLightsleep(JNIEnv *e, jclass c) { return s_light; }
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepGetWakecount(JNIEnv *e, jclass c) { return s_wake; }
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepGetTotalsleep(JNIEnv *e, jclass c) { return s_total; }
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepGetEfficiency(JNIEnv *e, jclass c) { return s_eff; }

/* the records as they are */
JNIEXPORT void JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepGetTimephase(JNIEnv *e, jclass c)
{
    int i;
    for (i = 0; i < sl_count; i++) { out_time[i] = (jlong) sl_time[i]; out_phase[i] = sl_phase[i]; }
    out_count = sl_count;
}

/* one point every `minutes`, from the first record to the last, with the phase in force then */
JNIEXPORT jint JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepDownsampleTimephase(JNIEnv *e, jclass c, jint minutes)
{
    double t;
    int i = 0;
    out_count = 0;
    if (sl_count == 0 || minutes <= 0) return -1;
    for (t = sl_time[0]; t <= sl_time[sl_count - 1] && out_count < MAX_SLEEP; t += minutes * 60.0) {
        while (i + 1 < sl_count && sl_time[i + 1] <= t) i++;
        out_time[out_count] = (jlong) t;
        out_phase[out_count++] = sl_phase[i];
    }
    return 0;
}

static jlongArray times_out(JNIEnv *e)
{
    jlongArray out = (*e)->NewLongArray(e, out_count);
    (*e)->SetLongArrayRegion(e, out, 0, out_count, out_time);
    return out;
}

static jcharArray phases_out(JNIEnv *e)
{
    jcharArray out = (*e)->NewCharArray(e, out_count);
    (*e)->SetCharArrayRegion(e, out, 0, out_count, out_phase);
    return out;
}

JNIEXPORT jlongArray JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepGetSleeptime(JNIEnv *e, jclass c) { return times_out(e); }
JNIEXPORT jcharArray JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepGetSleepphase(JNIEnv *e, jclass c) { return phases_out(e); }
JNIEXPORT jlongArray JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepGetDSSleeptime(JNIEnv *e, jclass c) { return times_out(e); }
JNIEXPORT jcharArray JNICALL Java_com_obrozo_algorithm_NativeECG_tgECGSleepGetDSSleepphase(JNIEnv *e, jclass c) { return phases_out(e); }

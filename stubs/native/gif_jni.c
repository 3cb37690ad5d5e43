/*
 * Stand-in for the native library pl_droidsonroids_gif that gif.NativeGifHandle loads (built
 * for Android devices only). It implements every native method NativeGifHandle declares, decodes
 * with Debian's giflib and writes each composed frame into the Bitmap through Bitmap.setPixels.
 *
 * State kept per GIF: the frame shown (-1 before the first), the loop being played (counted
 * from 0) and the loops completed; a loop completes when its last frame is rendered.
 */
#include <jni.h>
#include <gif_lib.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    GifFileType *gif;
    uint32_t *canvas;   /* ARGB pixels of the frame shown */
    uint32_t *backup;   /* canvas before a frame that is disposed to previous */
    int *delays;        /* milliseconds each frame stays */
    int current;
    int currentLoop;
    int completedLoops;
    int totalLoops;     /* 0: loops forever */
} GifState;

#define STATE(ptr) ((GifState *) (intptr_t) (ptr))

static GraphicsControlBlock control_block(GifFileType *gif, int index) {
    GraphicsControlBlock gcb = {DISPOSAL_UNSPECIFIED, false, 0, NO_TRANSPARENT_COLOR};
    DGifSavedExtensionToGCB(gif, index, &gcb);
    return gcb;
}

/* The NETSCAPE2.0 application extension holds the loop count; without it a GIF plays once. */
static int loop_count(GifFileType *gif) {
    ExtensionBlock *lists[2] = {gif->SavedImages[0].ExtensionBlocks, gif->ExtensionBlocks};
    int counts[2] = {gif->SavedImages[0].ExtensionBlockCount, gif->ExtensionBlockCount};
    for (int l = 0; l < 2; l++) {
        for (int k = 0; k + 1 < counts[l]; k++) {
            ExtensionBlock *app = &lists[l][k], *data = &lists[l][k + 1];
            if (app->Function == APPLICATION_EXT_FUNC_CODE && app->ByteCount == 11
                    && memcmp(app->Bytes, "NETSCAPE2.0", 11) == 0
                    && data->Function == CONTINUE_EXT_FUNC_CODE && data->ByteCount >= 3 && data->Bytes[0] == 1) {
                return data->Bytes[1] | (data->Bytes[2] << 8);
            }
        }
    }
    return 1;
}

static void dispose(GifState *s, int index) {
    GifFileType *gif = s->gif;
    GraphicsControlBlock gcb = control_block(gif, index);
    GifImageDesc *d = &gif->SavedImages[index].ImageDesc;
    if (gcb.DisposalMode == DISPOSE_BACKGROUND) {
        for (int y = d->Top; y < d->Top + d->Height && y < gif->SHeight; y++) {
            for (int x = d->Left; x < d->Left + d->Width && x < gif->SWidth; x++) {
                s->canvas[y * gif->SWidth + x] = 0;
            }
        }
    } else if (gcb.DisposalMode == DISPOSE_PREVIOUS) {
        memcpy(s->canvas, s->backup, sizeof(uint32_t) * gif->SWidth * gif->SHeight);
    }
}

static void draw(GifState *s, int index) {
    GifFileType *gif = s->gif;
    SavedImage *image = &gif->SavedImages[index];
    GifImageDesc *d = &image->ImageDesc;
    ColorMapObject *map = d->ColorMap ? d->ColorMap : gif->SColorMap;
    GraphicsControlBlock gcb = control_block(gif, index);
    if (gcb.DisposalMode == DISPOSE_PREVIOUS) {
        memcpy(s->backup, s->canvas, sizeof(uint32_t) * gif->SWidth * gif->SHeight);
    }
    if (map == NULL) {
        return;
    }
    for (int y = 0; y < d->Height && d->Top + y < gif->SHeight; y++) {
        for (int x = 0; x < d->Width && d->Left + x < gif->SWidth; x++) {
            int c = image->RasterBits[y * d->Width + x];
            if (c != gcb.TransparentColor && c < map->ColorCount) {
                GifColorType rgb = map->Colors[c];
                s->canvas[(d->Top + y) * gif->SWidth + d->Left + x] =
                        0xFF000000u | (uint32_t) rgb.Red << 16 | (uint32_t) rgb.Green << 8 | rgb.Blue;
            }
        }
    }
}

/* Composes frame index on the canvas, going on from the frame shown or from a clear canvas. */
static void compose(GifState *s, int index) {
    int from = 0;
    if (s->current >= 0 && index > s->current) {
        dispose(s, s->current);
        from = s->current + 1;
    } else {
        memset(s->canvas, 0, sizeof(uint32_t) * s->gif->SWidth * s->gif->SHeight);
    }
    for (int i = from; i <= index; i++) {
        if (i > from) {
            dispose(s, i - 1);
        }
        draw(s, i);
    }
    s->current = index;
}

static void write_bitmap(JNIEnv *env, GifState *s, jobject bitmap) {
    int w = s->gif->SWidth, h = s->gif->SHeight;
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    if (pixels == NULL) {
        return;
    }
    (*env)->SetIntArrayRegion(env, pixels, 0, w * h, (const jint *) s->canvas);
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    if (setPixels != NULL) {
        (*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, w, 0, 0, w, h);
    }
    (*env)->DeleteLocalRef(env, cls);
    (*env)->DeleteLocalRef(env, pixels);
}

/* open(path, flag): a NativeGifHandle, or null when the file is no readable GIF. The flag is not used here. */
JNIEXPORT jobject JNICALL Java_gif_NativeGifHandle_a__Ljava_lang_String_2Z(JNIEnv *env, jclass cls, jstring path, jboolean flag) {
    (void) flag;
    int error = 0;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    if (name == NULL) {
        return NULL;
    }
    GifFileType *gif = DGifOpenFileName(name, &error);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (gif == NULL) {
        return NULL;
    }
    if (DGifSlurp(gif) != GIF_OK || gif->ImageCount < 1 || gif->SWidth < 1 || gif->SHeight < 1) {
        DGifCloseFile(gif, &error);
        return NULL;
    }
    GifState *s = calloc(1, sizeof(GifState));
    s->gif = gif;
    s->canvas = calloc((size_t) gif->SWidth * gif->SHeight, sizeof(uint32_t));
    s->backup = calloc((size_t) gif->SWidth * gif->SHeight, sizeof(uint32_t));
    s->delays = calloc(gif->ImageCount, sizeof(int));
    for (int i = 0; i < gif->ImageCount; i++) {
        s->delays[i] = control_block(gif, i).DelayTime * 10;
    }
    s->current = -1;
    s->totalLoops = loop_count(gif);
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(JIII)V");
    return (*env)->NewObject(env, cls, init, (jlong) (intptr_t) s, gif->SWidth, gif->SHeight, gif->ImageCount);
}

/* free(ptr) */
JNIEXPORT void JNICALL Java_gif_NativeGifHandle_a__J(JNIEnv *env, jclass cls, jlong ptr) {
    GifState *s = STATE(ptr);
    int error;
    if (s == NULL) {
        return;
    }
    DGifCloseFile(s->gif, &error);
    free(s->canvas);
    free(s->backup);
    free(s->delays);
    free(s);
}

/* Renders the next frame; returns its delay in ms, or -1 once all loops are played. */
JNIEXPORT jlong JNICALL Java_gif_NativeGifHandle_a__JLandroid_graphics_Bitmap_2(JNIEnv *env, jclass cls, jlong ptr, jobject bitmap) {
    GifState *s = STATE(ptr);
    if (s == NULL || (s->totalLoops > 0 && s->completedLoops >= s->totalLoops)) {
        return -1;
    }
    int next = s->current + 1;
    if (next >= s->gif->ImageCount) {
        next = 0;
        s->currentLoop++;
    }
    compose(s, next);
    write_bitmap(env, s, bitmap);
    if (next == s->gif->ImageCount - 1) {
        s->completedLoops++;
    }
    return s->delays[next];
}

/* Renders the given frame (seek); loops are not counted. */
JNIEXPORT void JNICALL Java_gif_NativeGifHandle_a__JILandroid_graphics_Bitmap_2(JNIEnv *env, jclass cls, jlong ptr, jint index, jobject bitmap) {
    GifState *s = STATE(ptr);
    if (s == NULL || index < 0 || index >= s->gif->ImageCount) {
        return;
    }
    compose(s, index);
    write_bitmap(env, s, bitmap);
}

/* isAnimated */
JNIEXPORT jboolean JNICALL Java_gif_NativeGifHandle_b(JNIEnv *env, jclass cls, jlong ptr) {
    return STATE(ptr) != NULL && STATE(ptr)->gif->ImageCount > 1;
}

/* current loop, counted from 0 */
JNIEXPORT jint JNICALL Java_gif_NativeGifHandle_c(JNIEnv *env, jclass cls, jlong ptr) {
    return STATE(ptr) ? STATE(ptr)->currentLoop : 0;
}

/* duration of one loop in ms */
JNIEXPORT jint JNICALL Java_gif_NativeGifHandle_d(JNIEnv *env, jclass cls, jlong ptr) {
    GifState *s = STATE(ptr);
    int total = 0;
    for (int i = 0; s != NULL && i < s->gif->ImageCount; i++) {
        total += s->delays[i];
    }
    return total;
}

/* total loops, 0 for endless */
JNIEXPORT jint JNICALL Java_gif_NativeGifHandle_e(JNIEnv *env, jclass cls, jlong ptr) {
    return STATE(ptr) ? STATE(ptr)->totalLoops : 0;
}

/* reset: back to before the first frame and the first loop */
JNIEXPORT void JNICALL Java_gif_NativeGifHandle_f(JNIEnv *env, jclass cls, jlong ptr) {
    GifState *s = STATE(ptr);
    if (s != NULL) {
        s->current = -1;
        s->currentLoop = 0;
        s->completedLoops = 0;
    }
}

/* bytes held for this GIF */
JNIEXPORT jlong JNICALL Java_gif_NativeGifHandle_g(JNIEnv *env, jclass cls, jlong ptr) {
    GifState *s = STATE(ptr);
    if (s == NULL) {
        return 0;
    }
    jlong size = sizeof(GifState) + 2L * sizeof(uint32_t) * s->gif->SWidth * s->gif->SHeight;
    for (int i = 0; i < s->gif->ImageCount; i++) {
        size += sizeof(int) + (jlong) s->gif->SavedImages[i].ImageDesc.Width * s->gif->SavedImages[i].ImageDesc.Height;
    }
    return size;
}

/* position of the frame shown, in ms from the start of the loop */
JNIEXPORT jint JNICALL Java_gif_NativeGifHandle_h(JNIEnv *env, jclass cls, jlong ptr) {
    GifState *s = STATE(ptr);
    int position = 0;
    for (int i = 0; s != NULL && i < s->current; i++) {
        position += s->delays[i];
    }
    return position;
}

/* index of the frame shown */
JNIEXPORT jint JNICALL Java_gif_NativeGifHandle_i(JNIEnv *env, jclass cls, jlong ptr) {
    return STATE(ptr) ? STATE(ptr)->current : -1;
}

/* loops completed */
JNIEXPORT jint JNICALL Java_gif_NativeGifHandle_j(JNIEnv *env, jclass cls, jlong ptr) {
    return STATE(ptr) ? STATE(ptr)->completedLoops : 0;
}

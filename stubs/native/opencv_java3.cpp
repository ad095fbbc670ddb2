// Stand-in for the native library "opencv_java3" that ImageProcessor loads. Built as
// libopencv_java3.so and linked against Debian's libopencv_java460.so, so OpenCV's own Java
// natives (Mat, Imgproc, ...) resolve through it. It adds the org.opencv.ish natives of Ish,
// DetectDocumentParameters and DetectDocumentResult as plain OpenCV computations from the inputs:
// largest light quadrilateral as the document, perspective keystone, Otsu/adaptive binarisation,
// background estimate, uniform colour quantisation and PNG encoding. It is not the original
// detection library.
#include <jni.h>
#include <cmath>
#include <fstream>
#include <vector>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/imgcodecs.hpp>

using namespace cv;

struct DetectDocumentParameters {
    int rotate = 0, resize_resolution = 0, resize_IterpolationMethod = INTER_LINEAR;
    bool resizeB = false, claheB = false, logTimes = false;
    double clahe_clipLimit = 2.0;
    int clahe_tilesGridSize = 8;
    double findLocalMaximas_neighborDistanceX = 0, findLocalMaximas_neighborDistanceY = 0,
           findLocalMaximas_minThreashold = 0;
    int findLocalMaximas_maxCount = 0, findQuadrilaterals_pointOnEdgeWidth = 0;
    double findQuadrilaterals_minAngleDEG = 0, findQuadrilaterals_minAreaPercent = 0,
           findQuadrilaterals_pointOnEdgeQualityThreshold = 0,
           findQuadrilaterals_edgeQualitySamplePointDistance = 0,
           findQuadrilaterals_minEdgeQuality = 0, findQuadrilaterals_minContourQuality = 0,
           findQuadrilaterals_maxMissingSegmentLengthRatio = 0,
           findQuadrilaterals_maxRatioBetweenAdjacentEdges = 0,
           findQuadrilaterals_maxRatioBetweenOppositeEdges = 0,
           findQuadrilaterals_maxAngleBetweenOppositeEdges = 0, scaleResult = 1.0;
};

struct DetectDocumentResult {
    Mat corners;  // N x 1 CV_32FC2: four corners (top-left, top-right, bottom-right, bottom-left) or none
};

static void throwJava(JNIEnv* env, const char* what) {
    jclass cls = env->FindClass("org/opencv/core/CvException");
    if (cls == nullptr) { env->ExceptionClear(); cls = env->FindClass("java/lang/RuntimeException"); }
    env->ThrowNew(cls, what);
}

#define GUARD(...) try { __VA_ARGS__ } catch (const std::exception& e) { throwJava(env, e.what()); }

static Mat toGray(const Mat& m) {
    Mat gray;
    if (m.channels() == 4) cvtColor(m, gray, COLOR_RGBA2GRAY);
    else if (m.channels() == 3) cvtColor(m, gray, COLOR_BGR2GRAY);
    else gray = m;
    if (gray.depth() != CV_8U) gray.convertTo(gray, CV_8U);
    return gray;
}

// Orders four points as top-left, top-right, bottom-right, bottom-left.
static std::vector<Point2f> ordered(const std::vector<Point2f>& p) {
    std::vector<Point2f> o(4);
    float minSum = 1e30f, maxSum = -1e30f, minDiff = 1e30f, maxDiff = -1e30f;
    for (const Point2f& q : p) {
        float s = q.x + q.y, d = q.x - q.y;
        if (s < minSum) { minSum = s; o[0] = q; }
        if (s > maxSum) { maxSum = s; o[2] = q; }
        if (d > maxDiff) { maxDiff = d; o[1] = q; }
        if (d < minDiff) { minDiff = d; o[3] = q; }
    }
    return o;
}

static std::vector<Point2f> quadOf(const Mat& quad) {
    if (quad.checkVector(2, CV_32F) != 4) throw std::runtime_error("quad must hold four Point2f");
    std::vector<Point2f> p;
    quad.copyTo(p);
    return p;
}

static double dist(Point2f a, Point2f b) { return std::hypot(a.x - b.x, a.y - b.y); }

// ---- DetectDocumentParameters ----------------------------------------------------------------
extern "C" {

JNIEXPORT jlong JNICALL Java_org_opencv_ish_DetectDocumentParameters_DetectDocumentParameters_10(JNIEnv*, jclass) {
    return (jlong) new DetectDocumentParameters();
}

JNIEXPORT void JNICALL Java_org_opencv_ish_DetectDocumentParameters_delete(JNIEnv*, jclass, jlong self) {
    delete (DetectDocumentParameters*) self;
}

#define SETTER(mangled, field, jtype) \
    JNIEXPORT void JNICALL Java_org_opencv_ish_DetectDocumentParameters_set_1##mangled##_10( \
            JNIEnv*, jclass, jlong self, jtype value) { \
        ((DetectDocumentParameters*) self)->field = value; }

SETTER(rotate, rotate, jint)
SETTER(resize_1resolution, resize_resolution, jint)
SETTER(resizeB, resizeB, jboolean)
SETTER(resize_1IterpolationMethod, resize_IterpolationMethod, jint)
SETTER(claheB, claheB, jboolean)
SETTER(clahe_1clipLimit, clahe_clipLimit, jdouble)
SETTER(clahe_1tilesGridSize, clahe_tilesGridSize, jint)
SETTER(findLocalMaximas_1neighborDistanceX, findLocalMaximas_neighborDistanceX, jdouble)
SETTER(findLocalMaximas_1neighborDistanceY, findLocalMaximas_neighborDistanceY, jdouble)
SETTER(findLocalMaximas_1minThreashold, findLocalMaximas_minThreashold, jdouble)
SETTER(findLocalMaximas_1maxCount, findLocalMaximas_maxCount, jint)
SETTER(findQuadrilaterals_1minAngleDEG, findQuadrilaterals_minAngleDEG, jdouble)
SETTER(findQuadrilaterals_1minAreaPercent, findQuadrilaterals_minAreaPercent, jdouble)
SETTER(findQuadrilaterals_1pointOnEdgeWidth, findQuadrilaterals_pointOnEdgeWidth, jint)
SETTER(findQuadrilaterals_1pointOnEdgeQualityThreshold, findQuadrilaterals_pointOnEdgeQualityThreshold, jdouble)
SETTER(findQuadrilaterals_1edgeQualitySamplePointDistance, findQuadrilaterals_edgeQualitySamplePointDistance, jdouble)
SETTER(findQuadrilaterals_1minEdgeQuality, findQuadrilaterals_minEdgeQuality, jdouble)
SETTER(findQuadrilaterals_1minContourQuality, findQuadrilaterals_minContourQuality, jdouble)
SETTER(findQuadrilaterals_1maxMissingSegmentLengthRatio, findQuadrilaterals_maxMissingSegmentLengthRatio, jdouble)
SETTER(findQuadrilaterals_1maxRatioBetweenAdjacentEdges, findQuadrilaterals_maxRatioBetweenAdjacentEdges, jdouble)
SETTER(findQuadrilaterals_1maxRatioBetweenOppositeEdges, findQuadrilaterals_maxRatioBetweenOppositeEdges, jdouble)
SETTER(findQuadrilaterals_1maxAngleBetweenOppositeEdges, findQuadrilaterals_maxAngleBetweenOppositeEdges, jdouble)
SETTER(scaleResult, scaleResult, jdouble)
SETTER(logTimes, logTimes, jboolean)

// ---- DetectDocumentResult --------------------------------------------------------------------
JNIEXPORT jlong JNICALL Java_org_opencv_ish_DetectDocumentResult_DetectDocumentResult_10(JNIEnv*, jclass) {
    return (jlong) new DetectDocumentResult();
}

JNIEXPORT void JNICALL Java_org_opencv_ish_DetectDocumentResult_delete(JNIEnv*, jclass, jlong self) {
    delete (DetectDocumentResult*) self;
}

// A new Mat header the Java MatOfPoint2f adopts and frees.
JNIEXPORT jlong JNICALL Java_org_opencv_ish_DetectDocumentResult_get_1corners_10(JNIEnv*, jclass, jlong self) {
    return (jlong) new Mat(((DetectDocumentResult*) self)->corners);
}

// ---- Ish -------------------------------------------------------------------------------------
// The largest convex quadrilateral among the outlines of the light (Otsu) regions that covers at least
// minAreaPercent of it; the image's own corners when there is none; no corners for an empty image.
JNIEXPORT jlong JNICALL Java_org_opencv_ish_Ish_detectDocument_10(JNIEnv* env, jclass, jlong mat, jlong params) {
    DetectDocumentResult* res = new DetectDocumentResult();
    GUARD({
        const Mat& img = *(Mat*) mat;
        const DetectDocumentParameters& p = *(DetectDocumentParameters*) params;
        if (img.empty()) return (jlong) res;
        Mat gray = toGray(img).clone();
        double f = 1.0;
        if (p.resizeB && p.resize_resolution > 0 && (double) gray.total() > p.resize_resolution) {
            f = std::sqrt(p.resize_resolution / (double) gray.total());
            resize(gray, gray, Size(), f, f, p.resize_IterpolationMethod);
        }
        if (p.claheB && p.clahe_tilesGridSize > 0)
            createCLAHE(p.clahe_clipLimit, Size(p.clahe_tilesGridSize, p.clahe_tilesGridSize))->apply(gray, gray);
        Mat page;
        GaussianBlur(gray, gray, Size(5, 5), 0);
        threshold(gray, page, 0, 255, THRESH_BINARY | THRESH_OTSU);
        std::vector<std::vector<Point>> contours;
        findContours(page, contours, RETR_EXTERNAL, CHAIN_APPROX_SIMPLE);
        double best = p.findQuadrilaterals_minAreaPercent * gray.total();
        std::vector<Point2f> quad;
        for (const std::vector<Point>& c : contours) {
            std::vector<Point> approx;
            approxPolyDP(c, approx, 0.02 * arcLength(c, true), true);
            double area = contourArea(approx);
            if (approx.size() == 4 && isContourConvex(approx) && area >= best) {
                best = area;
                quad.assign(approx.begin(), approx.end());
            }
        }
        if (quad.empty()) {
            float w = (float) img.cols - 1, h = (float) img.rows - 1;
            quad = {Point2f(0, 0), Point2f(w, 0), Point2f(w, h), Point2f(0, h)};
        } else {
            for (Point2f& q : quad) q *= (float) (1.0 / f);
            quad = ordered(quad);
        }
        for (Point2f& q : quad) q *= (float) p.scaleResult;
        Mat(quad).copyTo(res->corners);
    })
    return (jlong) res;
}

// Width over height of the quadrilateral (top-left, top-right, bottom-right, bottom-left).
JNIEXPORT jdouble JNICALL Java_org_opencv_ish_Ish_aspectRatioForQuad_10(JNIEnv* env, jclass, jlong quad,
        jint, jint, jdouble) {
    GUARD({
        std::vector<Point2f> q = quadOf(*(Mat*) quad);
        double w = dist(q[0], q[1]) + dist(q[3], q[2]), h = dist(q[0], q[3]) + dist(q[1], q[2]);
        return h > 0 && w > 0 ? w / h : 1.0;
    })
    return 1.0;
}

// Warps the quadrilateral to an upright 8-bit rectangle of the given aspect ratio.
JNIEXPORT void JNICALL Java_org_opencv_ish_Ish_keystoneImage_10(JNIEnv* env, jclass, jlong src, jlong dst,
        jlong quad, jdouble aspectRatio, jint interpolation, jboolean) {
    GUARD({
        Mat in = *(Mat*) src;
        if (in.depth() != CV_8U) in.convertTo(in, CV_8U);
        std::vector<Point2f> q = quadOf(*(Mat*) quad);
        double w = std::max(dist(q[0], q[1]), dist(q[3], q[2]));
        double h = aspectRatio > 0 ? w / aspectRatio : std::max(dist(q[0], q[3]), dist(q[1], q[2]));
        int W = std::max(1, (int) std::lround(w)), H = std::max(1, (int) std::lround(h));
        std::vector<Point2f> to = {Point2f(0, 0), Point2f(W - 1, 0), Point2f(W - 1, H - 1), Point2f(0, H - 1)};
        int interp = interpolation & INTER_MAX;
        if (interp == INTER_AREA || interp > INTER_LANCZOS4) interp = INTER_LINEAR;
        Mat out;
        warpPerspective(in, out, getPerspectiveTransform(q, to), Size(W, H), interp, BORDER_REPLICATE);
        out.copyTo(*(Mat*) dst);
    })
}

// Binary 0/255 image: local mean threshold, or Otsu's global one; autoFlip keeps the background white.
JNIEXPORT void JNICALL Java_org_opencv_ish_Ish_bataineh2015Thresh_10(JNIEnv* env, jclass, jlong src, jlong dst,
        jboolean autoFlip, jboolean, jboolean localMinimumAsThreshold) {
    GUARD({
        Mat gray = toGray(*(Mat*) src), bin;
        if (localMinimumAsThreshold) {
            int block = std::max(3, (std::min(gray.cols, gray.rows) / 8) | 1);
            adaptiveThreshold(gray, bin, 255, ADAPTIVE_THRESH_MEAN_C, THRESH_BINARY, block, 10);
        } else {
            threshold(gray, bin, 0, 255, THRESH_BINARY | THRESH_OTSU);
            double lo, hi;
            minMaxLoc(gray, &lo, &hi);
            // Otsu needs two classes; an even page is all paper (or all ink when dark).
            if (hi - lo < 32) bin.setTo(mean(gray)[0] >= 128 ? 255 : 0);
        }
        if (autoFlip && countNonZero(bin) * 2 < (int) bin.total()) bitwise_not(bin, bin);
        bin.copyTo(*(Mat*) dst);
    })
}

// The stand-in needs no model: it reports whether the model file can be read.
JNIEXPORT jboolean JNICALL Java_org_opencv_ish_Ish_loadModel_10(JNIEnv* env, jclass, jstring path) {
    const char* p = env->GetStringUTFChars(path, nullptr);
    std::ifstream in(p, std::ios::binary);
    bool ok = in.good() && in.peek() != std::ifstream::traits_type::eof();
    env->ReleaseStringUTFChars(path, p);
    return ok;
}

static jboolean encodePng(JNIEnv* env, const Mat& img, jlong output, const std::vector<int>& flags) {
    std::vector<uchar> buf;
    if (img.empty() || !imencode(".png", img, buf, flags)) return JNI_FALSE;
    Mat(buf, true).copyTo(*(Mat*) output);
    return JNI_TRUE;
}

// One-bit PNG of the image, thresholded at mid-grey.
JNIEXPORT jboolean JNICALL Java_org_opencv_ish_Ish_writeBinaryPNGintoMemory_11(JNIEnv* env, jclass, jlong img, jlong output) {
    GUARD({
        if (((Mat*) img)->empty()) return JNI_FALSE;
        Mat bin;
        threshold(toGray(*(Mat*) img), bin, 127, 255, THRESH_BINARY);
        return encodePng(env, bin, output, {IMWRITE_PNG_BILEVEL, 1});
    })
    return JNI_FALSE;
}

// 8-bit PNG of the image (RGBA and BGR kept in colour); the stand-in writes no palette table.
JNIEXPORT jboolean JNICALL Java_org_opencv_ish_Ish_writeIndexedPNGintoMemory_11(JNIEnv* env, jclass, jlong img,
        jlong output, jlong) {
    GUARD({
        Mat in = *(Mat*) img;
        if (in.channels() == 4) cvtColor(in, in, COLOR_RGBA2BGR);
        if (!in.empty() && in.depth() != CV_8U) in.convertTo(in, CV_8U);
        return encodePng(env, in, output, {});
    })
    return JNI_FALSE;
}

// dst: cluster index per pixel (uniform intensity levels); pmf: the image in its clusters' mean
// colours, white where the mask marks background, a BGR image returned as RGB (the order the app's
// matToBitmap reads); palette: the index scaled by intensity to 0..255.
JNIEXPORT void JNICALL Java_org_opencv_ish_Ish_quantitizeColorsForSegmentedDocument_10(JNIEnv* env, jclass,
        jlong mask, jlong src, jlong dst, jlong pmf, jlong palette, jint numOfAddColors, jint, jint, jint, jint,
        jint, jboolean) {
    GUARD({
        const Mat& in = *(Mat*) src;
        const Mat& m = *(Mat*) mask;
        int k = std::min(16, std::max(2, (int) numOfAddColors));
        Mat gray = toGray(in), idx(gray.size(), CV_8UC1), byIntensity(gray.size(), CV_8UC1);
        for (int y = 0; y < gray.rows; y++)
            for (int x = 0; x < gray.cols; x++) {
                int i = gray.at<uchar>(y, x) * k / 256;
                idx.at<uchar>(y, x) = (uchar) i;
                byIntensity.at<uchar>(y, x) = (uchar) (i * 255 / (k - 1));
            }
        Mat colour;
        in.convertTo(colour, CV_8U);
        Mat quantised(colour.size(), colour.type(), Scalar::all(255));
        for (int i = 0; i < k; i++) {
            Mat sel = idx == i;
            if (countNonZero(sel) > 0) quantised.setTo(mean(colour, sel), sel);
        }
        if (!m.empty() && m.size() == in.size()) quantised.setTo(Scalar::all(255), toGray(m) == 0);
        if (quantised.channels() == 3) cvtColor(quantised, quantised, COLOR_BGR2RGB);
        idx.copyTo(*(Mat*) dst);
        quantised.copyTo(*(Mat*) pmf);
        byIntensity.copyTo(*(Mat*) palette);
    })
}

// background: the page without its strokes (closing plus median); mask: 255 where a pixel is
// clearly darker than that background. The original is divided by the background, contrast-
// stretched and inverted as asked; gamma is not used by the stand-in.
JNIEXPORT void JNICALL Java_org_opencv_ish_Ish_enhanceColorDocument_10(JNIEnv* env, jclass, jlong original,
        jlong background, jlong mask, jboolean removeBackground, jboolean enhanceImage, jfloat, jboolean isNegative) {
    GUARD({
        Mat& img = *(Mat*) original;
        if (img.empty()) return;
        if (img.depth() != CV_8U) img.convertTo(img, CV_8U);
        int size = std::max(3, (std::min(img.cols, img.rows) / 4) | 1);
        Mat bg;
        morphologyEx(img, bg, MORPH_CLOSE, getStructuringElement(MORPH_RECT, Size(size, size)));
        medianBlur(bg, bg, std::min(size, 5));
        Mat diff = toGray(bg) - toGray(img), m;
        threshold(diff, m, 20, 255, THRESH_BINARY);
        if (removeBackground) divide(img, bg, img, 255.0);
        if (enhanceImage) normalize(img, img, 0, 255, NORM_MINMAX);
        if (isNegative) bitwise_not(img, img);
        bg.copyTo(*(Mat*) background);
        m.copyTo(*(Mat*) mask);
    })
}

}  // extern "C"

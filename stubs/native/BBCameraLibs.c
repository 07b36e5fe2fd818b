/*
 * Stand-in for the wired camera's native library BBCameraLibs, a device driver that can't be had
 * here. It reports that no wired camera is attached: no camera handle (0), battery -1 (StreamSelf
 * then keeps to the Wi-Fi cameras), and no data, 0 or false from every other call of NativeLibs.
 */
#include <jni.h>

#define F(t, n, ...) JNIEXPORT t JNICALL Java_com_tornelio_libbb_NativeLibs_##n(JNIEnv *env, jclass cls, ##__VA_ARGS__)

F(jlong, libBBCreateCamera) { return 0; }
F(void, libBBDestroyCamera, jlong ptr) { }
F(jboolean, libBBStartPreview, jlong ptr) { return JNI_FALSE; }
F(void, libBBStopPreview, jlong ptr) { }
F(jint, libBBGetVideoFormat, jlong ptr) { return 0; }
F(jbyteArray, libBBGetFrameBuffer, jlong ptr) { return NULL; }
F(jfloat, libBBGetFrameDegree, jlong ptr) { return 0; }

F(jbyteArray, libBBCmdGetBoardInfo) { return NULL; }
F(jint, libBBCmdSetBoardInfo, jbyteArray data, jint len) { return 0; }
F(jint, libBBCmdGetRemoteBattery) { return -1; }
F(jint, libBBCmdGetRemoteVersion) { return 0; }
F(jint, libBBCmdGetRemoteKey) { return 0; }
F(jint, libBBCmdSetTweezerStatus, jint angle) { return 0; }
F(jint, libBBCmdSendUpdateFirmware, jint index, jint length, jstring path) { return 0; }

F(jboolean, libBBAVIOpen, jstring path) { return JNI_FALSE; }
F(jbyteArray, libBBAVIGetFrameAtIndex, jint index) { return NULL; }
F(jint, libBBAVIGetTotalFrame) { return 0; }
F(jbyteArray, libBBAVIGetFrameAtTime, jdouble time) { return NULL; }
F(jdouble, libBBAVIGetTotalTime) { return 0; }
F(jbyteArray, libBBAVIGetVoiceAtTime, jdouble time) { return NULL; }
F(void, libBBAVIClose) { }

F(jboolean, libBBAVIRecStart, jstring path) { return JNI_FALSE; }
F(void, libBBAVIRecAddData, jbyteArray buffer, jint len) { }
F(void, libBBAVIRecAddWav, jbyteArray buffer, jint len) { }
F(void, libBBAVIRecStop) { }
F(jint, libBBAVIRecGetTimestamp) { return 0; }
F(void, libBBAVIRecSetParams, jint width, jint height, jint fps) { }
F(void, libBBAVIRecSetAudioParams, jint sampleRate, jint numChannels, jint sampleBits) { }

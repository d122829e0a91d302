/*
 * JNI glue for com.talberel.service.qrscan.ZbarManager.decode: scans an 8-bit grey (Y800)
 * picture, or a crop of it, with libzbar and returns the first symbol's text, or null.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <zbar.h>

JNIEXPORT jstring JNICALL Java_com_talberel_service_qrscan_ZbarManager_decode(JNIEnv *env, jobject thiz,
		jbyteArray image, jint width, jint height, jboolean isCrop, jint x, jint y, jint cwidth, jint cheight)
{
	jbyte *data = (*env)->GetByteArrayElements(env, image, NULL);
	if (!isCrop) {
		x = 0;
		y = 0;
		cwidth = width;
		cheight = height;
	}
	unsigned char *grey = malloc(cwidth * cheight);
	int row;
	for (row = 0; row < cheight; row++)
		memcpy(grey + row * cwidth, data + (y + row) * width + x, cwidth);
	(*env)->ReleaseByteArrayElements(env, image, data, JNI_ABORT);

	zbar_image_scanner_t *scanner = zbar_image_scanner_create();
	zbar_image_scanner_set_config(scanner, 0, ZBAR_CFG_ENABLE, 1);
	zbar_image_t *zimage = zbar_image_create();
	zbar_image_set_format(zimage, zbar_fourcc('Y', '8', '0', '0'));
	zbar_image_set_size(zimage, cwidth, cheight);
	/* zbar frees the copy when the image is destroyed */
	zbar_image_set_data(zimage, grey, cwidth * cheight, zbar_image_free_data);

	jstring result = NULL;
	if (zbar_scan_image(scanner, zimage) > 0)
		result = (*env)->NewStringUTF(env, zbar_symbol_get_data(zbar_image_first_symbol(zimage)));
	zbar_image_destroy(zimage);
	zbar_image_scanner_destroy(scanner);
	return result;
}

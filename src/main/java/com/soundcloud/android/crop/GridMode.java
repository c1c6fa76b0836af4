package com.soundcloud.android.crop;

/**
 * When CropHighlightView draws the drag handles; the ordinal is the cropShowHandles attribute value.
 */
enum GridMode {
	Changing, Always, Never
}

/*
 * Carries one text item's state across an Android Parcel: its transform matrix, view size, scale,
 * translation, rotation, alpha, stroke, shadow, text, alignment, font, background, box bounds,
 * spacing, lock flag and two timestamps. writeToParcel writes each field in a fixed order, and the
 * constructor that takes a Parcel reads them back in that same order. The no-argument constructor
 * instead leaves the declared defaults in place.
 */
package com.torsavia.glitchvideo.edit.addtext.pg;

import android.os.Parcel;
import android.os.Parcelable;

public class TextItemParcelable implements Parcelable {

  /**
   * Android's Parcelable contract looks up this public static CREATOR field to rebuild instances
   * from a parcel.
   */
  public static final Creator<TextItemParcelable> CREATOR = new TextItemParcelableCreator();
  /**
   * May be null; writeFloatArray and createFloatArray carry a null array through the parcel as
   * null.
   */
  float[] matrixValues;
  int viewWidth;
  int viewHeight;
  /**
   * These defaults apply only to the no-argument constructor, because the parcel constructor
   * assigns every field.
   */
  float scale = 1;
  float translateX = 0;
  float translateY = 0;
  float rotation;
  int paddingLeft;
  int paddingTop;
  /**
   * Alpha values here use the 0–255 range, so 255 starts the text and stroke fully opaque.
   */
  int textAlpha = 255;
  int strokeAlpha = 255;
  float strokeWidth = 2.5f;
  float shadowDx;
  float shadowDy;
  int shadowColor = -16777216;
  int shadowRadius;
  boolean flipped;
  String text;
  int alignment;
  int fontIndex;
  int backgroundColor;
  float boxLeft;
  float boxTop;
  float boxRight;
  int boxBottom;
  int lineSpacing;
  boolean locked;
  float letterSpacing;
  long createTime;
  long updateTime;

  TextItemParcelable() {
  }

  /**
   * Each read must match writeToParcel in order and in type. For example, boxBottom is an int
   * while the other box edges are floats, so reading it with readFloat would shift every later
   * field.
   */
  TextItemParcelable(Parcel in, TextItemParcelableCreator creator) {
    matrixValues = in.createFloatArray();
    viewWidth = in.readInt();
    viewHeight = in.readInt();
    scale = in.readFloat();
    translateX = in.readFloat();
    translateY = in.readFloat();
    rotation = in.readFloat();
    paddingLeft = in.readInt();
    paddingTop = in.readInt();
    textAlpha = in.readInt();
    strokeAlpha = in.readInt();
    strokeWidth = in.readFloat();
    shadowDx = in.readFloat();
    shadowDy = in.readFloat();
    shadowColor = in.readInt();
    shadowRadius = in.readInt();
    // Booleans travel as one byte, and any non-zero byte reads back as true.
    flipped = in.readByte() != 0;
    text = in.readString();
    alignment = in.readInt();
    fontIndex = in.readInt();
    backgroundColor = in.readInt();
    boxLeft = in.readFloat();
    boxTop = in.readFloat();
    boxRight = in.readFloat();
    boxBottom = in.readInt();
    lineSpacing = in.readInt();
    locked = in.readByte() != 0;
    letterSpacing = in.readFloat();
    createTime = in.readLong();
    updateTime = in.readLong();
  }

  @Override
  public int describeContents() {
    // Returning 0 declares that the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeFloatArray(matrixValues);
    dest.writeInt(viewWidth);
    dest.writeInt(viewHeight);
    dest.writeFloat(scale);
    dest.writeFloat(translateX);
    dest.writeFloat(translateY);
    dest.writeFloat(rotation);
    dest.writeInt(paddingLeft);
    dest.writeInt(paddingTop);
    dest.writeInt(textAlpha);
    dest.writeInt(strokeAlpha);
    dest.writeFloat(strokeWidth);
    dest.writeFloat(shadowDx);
    dest.writeFloat(shadowDy);
    dest.writeInt(shadowColor);
    dest.writeInt(shadowRadius);
    // Writes 1 or 0 so the matching readByte check in the parcel constructor restores the flag.
    dest.writeByte((byte) (flipped ? 1 : 0));
    dest.writeString(text);
    dest.writeInt(alignment);
    dest.writeInt(fontIndex);
    dest.writeInt(backgroundColor);
    dest.writeFloat(boxLeft);
    dest.writeFloat(boxTop);
    dest.writeFloat(boxRight);
    dest.writeInt(boxBottom);
    dest.writeInt(lineSpacing);
    dest.writeByte((byte) (locked ? 1 : 0));
    dest.writeFloat(letterSpacing);
    dest.writeLong(createTime);
    dest.writeLong(updateTime);
  }
}

// Stand-in for the HiCar card SDK, written from this project's callers (not the real SDK).
package com.huawei.hicarsdk.builder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

/** What a card shows; the host side reads a kept card through the getters. */
public class CardBuilder {
    private final int type;
    private String title;
    private Intent intent;
    private String mainText;
    private String subText;
    private Bundle button;

    CardBuilder(int type) {
        this.type = type;
    }

    public CardBuilder setTitle(Bitmap icon, String title) {
        this.title = title;
        return this;
    }

    public CardBuilder setInfoImage(Bitmap image) {
        return this;
    }

    /** The intent the host starts when the card is tapped. */
    public CardBuilder setPendingIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public CardBuilder setMainText(String text) {
        this.mainText = text;
        return this;
    }

    public CardBuilder setSubText(String text) {
        this.subText = text;
        return this;
    }

    /** A button made by ButtonBuilder.build(). */
    public CardBuilder setButton(Bundle button) {
        this.button = button;
        return this;
    }

    /** Whether the host draws the card anew when it is created again. */
    public CardBuilder setReBuild(boolean reBuild) {
        return this;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMainText() {
        return mainText;
    }

    public String getSubText() {
        return subText;
    }

    public Intent getIntent() {
        return intent;
    }

    public Bundle getButton() {
        return button;
    }
}

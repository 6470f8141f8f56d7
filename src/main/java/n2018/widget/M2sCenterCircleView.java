/*
 * Draws a centred usage readout: a large number with a smaller unit to its right on the vertical
 * middle, a label one line above, and a translucent rounded pill holding a second label below.
 * bindData turns a UsageRecord into that number and unit, then requests a redraw. It subtracts the
 * record's total from the usage entry that the record's mode picks. onDraw reads the four
 * TextItems, the size stored by onSizeChanged and the screen density, and places every piece
 * relative to the number's baseline. rescale swaps the sp text sizes for density-based ones, and
 * setValue animates a float field over 300 ms.
 */
package n2018.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.service.UsageRecord;

import java.util.Locale;

import n2018.util.DisplayUtil;
import n2018.util.ScreenInfo;

public class M2sCenterCircleView extends View {
    /**
     * Set only in onSizeChanged, and onDraw lays everything out from these, so before the first
     * size change all pieces are placed against a zero size.
     */
    int width;
    int height;
    /**
     * Optional typefaces: slot 0 is applied before measuring and drawing items[0], slot 1 before
     * items[1]; null leaves the paint's current typeface in place.
     */
    Typeface[] typefaces = {null, null};
    private Paint paint;
    private float animatedValue = 0f;
    /**
     * Four entries after init: value, unit, label above, and label in the pill; bindData writes
     * only the first two texts.
     */
    private TextItem[] items;
    private Context context;

    public M2sCenterCircleView(Context context) {
        super(context);
        init();
    }

    public M2sCenterCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public M2sCenterCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The context field is stored before getItemTextDefault runs, because that method reads
     * this.context to convert its sp sizes.
     */
    private void init() {
        Context context = getContext();
        this.context = context;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint = paint;

        TextItem[] items = getItemTextDefault();
        this.items = items;
    }

    private static void applyTextStyle(Paint paint, float textSize, int color) {
        paint.setTextSize(textSize);
        paint.setColor(color);
    }

    /**
     * Default items are 24 sp white for the value and 10 sp for the rest, with items[3] in a light
     * tint; the value holds placeholder digits and the unit GB until bindData runs.
     */
    TextItem[] getItemTextDefault() {
        Context context = this.context;
        TextItem a = new TextItem(DisplayUtil.spToPx(context, 24), 0xFFFFFFFF);
        TextItem b = new TextItem(DisplayUtil.spToPx(context, 10), 0xFFFFFFFF);
        TextItem c = new TextItem(DisplayUtil.spToPx(context, 10), 0xFFFFFFFF);
        TextItem d = new TextItem(DisplayUtil.spToPx(context, 10), 0xFFD6F3FD);
        a.text = "88.88";
        b.text = "GB";
        c.text = "剩余流量";
        d.text = "流量设置";
        TextItem[] items = new TextItem[]{a, b, c, d};
        return items;
    }

    /**
     * Clears both typefaces and replaces the sp sizes with pixel sizes of density / 3 times 130,
     * 32, 36 and 36. At density 3 that is 130, 32, 36 and 36 px; at density 2 the int cast gives
     * 86, 21, 24 and 24.
     */
    public final void rescale() {
        Typeface[] fonts = this.typefaces;
        fonts[0] = null;
        fonts[1] = null;
        Context ctx = this.context;
        float scale = ScreenInfo.get(ctx).density;
        float basal = scale / 3f;

        this.items[0].textSize = (int) (basal * 130f);
        this.items[1].textSize = (int) (basal * 32f);
        this.items[2].textSize = (int) (basal * 36f);
        this.items[3].textSize = (int) (basal * 36f);
    }

    /**
     * A null record shows the "- -" placeholder with an empty unit and leaves visibility as it is;
     * a non-null record makes the view visible first.
     */
    public final void bindData(UsageRecord record) {
        if (record == null) {
            this.items[0].text = "- -";
            this.items[1].text = "";
        } else {
            UsageReading reading;
            setVisibility(View.VISIBLE);
            String totalStr = record.totalText;
            String usedStr = null;
            // mode picks one of the first six usageList entries, so the list must hold at least
            // mode + 1 entries or get throws; any other mode leaves usedStr null, which ends in
            // the placeholder below.
            switch (record.mode) {
                case 0:
                    usedStr = record.usageList.get(0).usageText;
                    break;
                case 1:
                    usedStr = record.usageList.get(1).usageText;
                    break;
                case 2:
                    usedStr = record.usageList.get(2).usageText;
                    break;
                case 3:
                    usedStr = record.usageList.get(3).usageText;
                    break;
                case 4:
                    usedStr = record.usageList.get(4).usageText;
                    break;
                case 5:
                    usedStr = record.usageList.get(5).usageText;
                    break;
                default:
                    break;
            }
            if (totalStr != null && usedStr != null) {
                reading = new UsageReading();
                // Units are stripped longest first, so "B" goes only after "GB", "MB" and "KB" are
                // gone; whatever is left must parse as a float, otherwise Float.valueOf throws
                // NumberFormatException.
                String usedStrClean = usedStr.replace("GB", "");
                usedStrClean = usedStrClean.replace("MB", "");
                usedStrClean = usedStrClean.replace("KB", "");
                usedStrClean = usedStrClean.replace("B", "");
                float usedRaw = Float.valueOf(usedStrClean);
                // The total is read from its number, with or without a space before its unit, so
                // "512 MB" and "2.5GB" give 512 and 2.5. Its unit is then taken from the suffix via endsWith.
                float totalRaw = Float.valueOf(totalStr.replaceAll("[^0-9.]", ""));
                double remaining;
                // The unit in usedStr decides the output unit and is tested as GB, MB, KB, then B,
                // since each longer unit also contains "B". The total is converted into that unit,
                // subtracted from the usage, clamped at 0 and formatted with two decimals.
                // Example: usage "3.5GB" and total "512MB" give (3.5 × 1024 − 512) / 1024 = 3.0,
                // so value "3.00" with unit GB.
                if (usedStr.contains("GB")) {
                    reading.unit = "GB";
                    if (totalStr.endsWith("GB")) {
                        remaining = (usedRaw - totalRaw);
                        if (remaining <= 0) {
                            remaining = 0;
                        }
                        reading.value = String.format(Locale.ENGLISH, "%.2f", (float) remaining);
                    } else if (totalStr.endsWith("MB")) {
                        remaining = ((double) (usedRaw * 1024) - totalRaw) / 1024;
                        if (remaining <= 0) {
                            remaining = 0;
                        }
                        reading.value = String.format(Locale.ENGLISH, "%.2f", remaining);
                    } else if (totalStr.endsWith("KB")) {
                        remaining = ((double) (usedRaw * 1024 * 1024) - totalRaw) / 1024 / 1024;
                        if (remaining <= 0) {
                            remaining = 0;
                        }
                        reading.value = String.format(Locale.ENGLISH, "%.2f", remaining);
                    }
                } else if (usedStr.contains("MB")) {
                    // Example: usage "800MB" and total "0.5GB" give 800 − 0.5 × 1024 = 288,
                    // formatted as "288.00".
                    reading.unit = "MB";
                    if (totalStr.endsWith("GB")) {
                        remaining = ((double) usedRaw - totalRaw * 1024);
                        if (remaining <= 0) {
                            remaining = 0;
                        }
                        reading.value = String.format(Locale.ENGLISH, "%.2f", remaining);
                    } else if (totalStr.endsWith("MB")) {
                        remaining = (usedRaw - totalRaw);
                        if (remaining <= 0) {
                            remaining = 0;
                        }
                        reading.value = String.format(Locale.ENGLISH, "%.2f", remaining);
                    } else if (totalStr.endsWith("KB")) {
                        remaining = ((double) (usedRaw * 1024) - totalRaw) / 1024;
                        if (remaining <= 0) {
                            remaining = 0;
                        }
                        reading.value = String.format(Locale.ENGLISH, "%.2f", remaining);
                    }
                } else if (usedStr.contains("KB")) {
                    reading.unit = "KB";
                    if (totalStr.endsWith("GB")) {
                        remaining = ((double) usedRaw - totalRaw * 1024 * 1024);
                        if (remaining <= 0) {
                            remaining = 0;
                        }
                        reading.value = String.format(Locale.ENGLISH, "%.2f", remaining);
                    } else if (totalStr.endsWith("MB")) {
                        remaining = ((double) usedRaw - totalRaw * 1024);
                        if (remaining <= 0) {
                            remaining = 0;
                        }
                        reading.value = String.format(Locale.ENGLISH, "%.2f", remaining);
                    } else if (totalStr.endsWith("KB")) {
                        remaining = (usedRaw - totalRaw);
                        if (remaining <= 0) {
                            remaining = 0;
                        }
                        reading.value = String.format(Locale.ENGLISH, "%.2f", remaining);
                    }
                } else if (usedStr.contains("B")) {
                    reading.unit = "";
                    reading.value = "- -";
                }
                // Reached when the total ends in none of GB, MB or KB, so no branch set a value.
                if (reading.value == null) {
                    reading.unit = "";
                    reading.value = "- -";
                }
                // Keeps at most six characters, so "1234.56" becomes "1234.5" and "12345.67"
                // becomes "12345.", whose dangling dot is dropped further down.
                if (reading.value.length() > 6) {
                    reading.value = reading.value.substring(0, 6);
                }
                // Trims trailing zeros: "3.00" becomes "3", "1000.0" left by the six-character cut
                // becomes "1000", "2.50" becomes "2.5", and "0.00" becomes "0".
                if (!reading.value.equals("0")) {
                    if (reading.value.endsWith(".00")) {
                        reading.value = reading.value.substring(0, reading.value.length() - 3);
                    } else if (reading.value.endsWith(".0")) {
                        reading.value = reading.value.substring(0, reading.value.length() - 2);
                    } else if (reading.value.contains(".") && reading.value.endsWith("0")) {
                        reading.value = reading.value.substring(0, reading.value.length() - 1);
                    }
                }
                // Removes a dot left at the end by the six-character cut.
                if (reading.value.endsWith(".")) {
                    reading.value = reading.value.substring(0, reading.value.length() - 1);
                }
            } else {
                reading = null;
            }
            if (reading == null) {
                this.items[0].text = "- -";
                this.items[1].text = "";
            } else {
                this.items[0].text = reading.value;
                this.items[1].text = reading.unit;
            }
        }
        // Both branches end here so onDraw picks up the new texts.
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Context ctx = this.context;
        ScreenInfo screenInfo = ScreenInfo.get(ctx);
        int height = this.height;
        int width = this.width;

        float scale = screenInfo.density / 3f;
        float baseline;
        float offset;
        float itemWidth;
        float totalWidth;
        float offsetStart;
        float threeItemWidth;
        float threeItemHeightHalf;
        float widthHalf;
        // Paint state carries over between items, because applyTextStyle sets only size and
        // colour; a typeface set here stays on the paint for every later item in this pass and in
        // later frames.
        if (typefaces[0] != null) {
            paint.setTypeface(typefaces[0]);
        }
        TextItem first = items[0];
        applyTextStyle(paint, first.textSize, first.color);
        float firstWidth = paint.measureText(first.text);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Line height of the value's font; the label is placed exactly one such line above the
        // value's baseline.
        float lineHeight = fontMetricsInt.bottom - fontMetricsInt.top - fontMetricsInt.leading;
        float heightHalf = ((float) height) / 2f;
        float firstTextHeight = fontMetricsInt.bottom - fontMetricsInt.top;
        // Centres the value's top-to-bottom box on the view: with height 400, top −30 and bottom 8
        // the box is 38 high, y is 181 and the baseline is 181 + 30 = 211.
        float y = (heightHalf - firstTextHeight / 2f);
        float itemsOffset = fontMetricsInt.top;
        baseline = (y - itemsOffset);

        // The gap between value and unit comes to 0 px at any density.
        offset = 0f * scale;
        int gapRounded = (int) offset;

        if (typefaces[1] != null) {
            paint.setTypeface(typefaces[1]);
        }
        TextItem second = items[1];
        applyTextStyle(paint, second.textSize, second.color);
        float secondWidth = paint.measureText(second.text);
        // The value's style goes back on the paint after the unit is measured, since drawText
        // below uses the paint as it stands.
        TextItem firstAgain = items[0];
        applyTextStyle(paint, firstAgain.textSize, firstAgain.color);

        // Value and unit are centred as one run, starting at half of the width they leave free:
        // width 600, value 200 and unit 40 put the value at 180 and the unit at 380.
        itemWidth = (width - secondWidth - gapRounded - firstWidth);
        totalWidth = itemWidth / 2f;
        offsetStart = totalWidth + 0f;
        canvas.drawText(items[0].text, offsetStart, baseline, paint);
        float secondStart = offsetStart + firstWidth;
        applyTextStyle(paint, items[1].textSize, items[1].color);
        float secondTextStart = secondStart + gapRounded;
        canvas.drawText(items[1].text, secondTextStart, baseline, paint);

        // 剩余流量
        TextItem remaining = items[2];
        applyTextStyle(paint, remaining.textSize, remaining.color);
        float remainingWidth = paint.measureText(remaining.text);
        // Centred on its own, with its baseline lineHeight above the value's baseline.
        float centeredStart = (width - remainingWidth) / 2f;
        float remainingBaseline = baseline - lineHeight;
        canvas.drawText(remaining.text, centeredStart, remainingBaseline, paint);

        ScreenInfo screenInfo2 = ScreenInfo.get(context);
        // Spacing 64, corner radius 40 and the pill's 223 by 59 target below all scale by density
        // / 3, so at density 3 they are those pixel values.
        float spaceHeight = 64f * screenInfo2.density / 3f;
        int spaceHeightRounded = (int) spaceHeight;
        float cornerRadius = 40f * screenInfo2.density / 3f;

        int heightValue;
        int widthValue;
        int textPadding;
        float bgTop;
        int bgLeft;
        int bgRight;
        int halfPadding;
        TextItem flowSetting = items[3];
        Rect textBounds = new Rect();
        String flowText = flowSetting.text;
        // Bounds are taken while the paint still holds items[2]'s style; the default and rescale
        // sizes both give items[2] and items[3] the same text size.
        paint.getTextBounds(flowText, 0, flowText.length(), textBounds);

        // 流量设置 圆角背景
        paint.setColor(0x2FFFFFFF);
        float screenScale = screenInfo2.density;
        // heightValue sets the pill's target width and widthValue its target height.
        heightValue = (int) (screenScale * 223f / 3f);
        widthValue = (int) (screenScale * 59f / 3f);
        float leftPadding = textBounds.width();
        float topPadding = textBounds.height();
        // Padding is half of what the target size leaves around the text. When the text is larger
        // than the target, a negative result falls back to 10 × density horizontally and 5 ×
        // density vertically. Example at density 3 with bounds 80 by 28: halfPadding is (223 − 80)
        // / 2 = 71 and textPadding is (59 − 28) / 2 = 15.
        halfPadding = (int) ((heightValue - leftPadding) / 2f);
        textPadding = (int) ((widthValue - topPadding) / 2f);
        if (halfPadding < 0) {
            halfPadding = (int) (10f * screenInfo2.density);
        }
        if (textPadding < 0) {
            textPadding = (int) (5f * screenInfo2.density);
        }
        // The pill spans the centred text plus halfPadding on each side, so with non-negative
        // padding its width is about heightValue. It starts spaceHeightRounded below the value's
        // baseline and is widthValue plus twice textPadding tall, 89 px in the example.
        bgLeft = (width - textBounds.width()) / 2;
        bgLeft = (bgLeft - halfPadding);
        widthHalf = (float) (textBounds.width() + width) / 2f;
        bgRight = (int) widthHalf;
        bgRight = (bgRight + halfPadding);
        bgTop = spaceHeightRounded + baseline;
        float bgBottom = (spaceHeightRounded + baseline) + widthValue;
        bgBottom += 2 * textPadding;
        float width2 = cornerRadius;
        float height2 = cornerRadius;
        angleCornerPath(canvas, bgLeft, bgTop, bgRight, bgBottom, width2, height2, paint);

        TextItem generate = items[3];
        // The pill colour was set straight on the paint, so the item style is applied again before
        // its text is drawn.
        applyTextStyle(paint, generate.textSize, generate.color);
        threeItemWidth = paint.measureText(generate.text);
        float widthValue2 = (float) widthValue;
        threeItemHeightHalf = widthValue2 / 2f;

        // The pill's vertical middle is its top + textPadding + widthValue / 2; subtracting half
        // the font box height and then top turns that centre into a baseline.
        float threeItemY = baseline + spaceHeightRounded + threeItemHeightHalf;
        threeItemY = (threeItemY + textPadding);
        Paint.FontMetricsInt fontMetricsInt3 = paint.getFontMetricsInt();
        threeItemY = (threeItemY - (fontMetricsInt3.bottom - fontMetricsInt3.top) / 2f);
        float threeItemYY = (threeItemY - fontMetricsInt3.top);
        float threeItemX = (width - threeItemWidth) / 2f;
        canvas.drawText(generate.text, threeItemX, threeItemYY, paint);
    }

    /**
     * Both branches draw the same rounded rectangle; the overload taking four floats exists only
     * from API 21, so older versions wrap the bounds in a RectF.
     */
    private void angleCornerPath(Canvas canvas, float bgLeft, float bgTop, float bgRight, float bgBottom, float radiusX, float radiusY, Paint border) {
        if (Build.VERSION.SDK_INT >= 21) {
            canvas.drawRoundRect(bgLeft, bgTop, bgRight, bgBottom, radiusX, radiusY, border);
        } else {
            canvas.drawRoundRect(new RectF(bgLeft, bgTop, bgRight, bgBottom), radiusX, radiusY, border);
        }
    }

    /**
     * Animates animatedValue from its current value to the target over 300 ms; each frame stores
     * the value and invalidates the view.
     */
    public void setValue(float value) {
        ValueAnimator animator = ValueAnimator.ofFloat(this.animatedValue, value);
        animator.setDuration(300);
        // Ease-out cubic, 1 − (1 − t)³: halfway through the time, t = 0.5 gives 0.875 of the
        // distance.
        animator.setInterpolator(new Interpolator() {
            @Override public final float getInterpolation(float input) {
                input = (1 - input);
                return (1 - input * input * input);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                Float p = (Float) animation.getAnimatedValue();
                M2sCenterCircleView.this.animatedValue = p;
                M2sCenterCircleView.this.invalidate();
            }
        });
        animator.start();
    }

    /**
     * Number text and unit produced by bindData.
     */
    final class UsageReading {
        String unit;
        String value;
    }

    /**
     * One text run with its own size in px and colour; its text is filled in after construction.
     */
    final class TextItem {
        int color;
        String text;
        float textSize;

        TextItem(float textSize, int color) {
            this.textSize = textSize;
            this.color = color;
        }
    }
}

/*
 * Draws an image in a frame with text flowing around it: rows above and below the frame use the
 * full width, rows level with it use the room beside it. The image comes from the image attribute,
 * a Bitmap, or a URL loaded by ImageLoadTask through a cache file. computeBitmapSize sets
 * bitmapFrame and a centered, aspect-kept target rectangle bitmapSrcFrame inside it; onMeasure
 * calls measureAndSplitText, which refills mTextLines with positioned rows and writes textSize;
 * onDraw paints a colored border around the frame, then the bitmap and the rows. Setters request
 * layout so the text is split again.
 */
package com.veldania.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.veldania.caomengrong.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class TextWrapImageView extends View {
    private Bitmap mBitmap;
    private String mText;

    /**
     * Frame the image is fitted into, 2 pixels in from each side; text is laid out around it.
     */
    private final Rect bitmapFrame = new Rect();
    private final Rect tmp = new Rect();
    /**
     * Used only when a frame has no size, to scale the bitmap's height.
     */
    private int mTargetDensity = DisplayMetrics.DENSITY_DEFAULT;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<TextLine> mTextLines;
    private final int[] textSize = new int[2];

    private float fontSize = 10;
    private int imageWidth = 10;
    private int imageHeight = 10;
    private int paddingLeft;
    private int paddingTop;

    public TextWrapImageView(Context context) {
        super(context);
        init();
    }

    public TextWrapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithStyle(context, attrs);
        // init follows initWithStyle because it gives the paint the fontSize read from attributes.
        init();
    }

    public TextWrapImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithStyle(context, attrs);
        init();
    }

    private void initWithStyle(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextWrapImageView);
        fontSize = typedArray.getDimension(R.styleable.TextWrapImageView_fontSize, 10);
        imageWidth = (int) typedArray.getDimension(R.styleable.TextWrapImageView_imageWidth, 10);
        imageHeight = (int) typedArray.getDimension(R.styleable.TextWrapImageView_imageHeight, 10);
        paddingLeft = (int) typedArray.getDimension(R.styleable.TextWrapImageView_imagePaddingLeft, 10);
        paddingTop = (int) typedArray.getDimension(R.styleable.TextWrapImageView_imagePaddingTop, 10);
        int id = typedArray.getResourceId(R.styleable.TextWrapImageView_image, -1);
        mBitmap = BitmapFactory.decodeResource(getResources(), id);
        // The frame runs from (paddingLeft, paddingTop) over imageWidth by imageHeight;
        // mTargetDensity still holds the default here, as init has not yet run.
        setImageBitmap(mBitmap, new Rect(paddingLeft, paddingTop, imageWidth + paddingLeft, imageHeight + paddingTop));

        typedArray.recycle();
    }

    private void init() {
        final Resources res = getResources();
        mTargetDensity = res.getDisplayMetrics().densityDpi;
        mTextLines = new ArrayList<TextLine>();
        mPaint.setTextSize(fontSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;

        // Width is the frame's width plus the widest row; height is the frame's bottom, or the
        // text height if larger, plus 8. An 80 by 80 frame at top 10 with text 200 wide and 60
        // high gives 280 by 98.
        w += bitmapFrame.width();
        h += bitmapFrame.height() + bitmapFrame.top;
        mTextLines.clear();
        if (mText != null && mText.length() > 0) {
            // resolveSize with Integer.MAX_VALUE yields the spec's size for EXACTLY or AT_MOST and
            // MAX_VALUE for UNSPECIFIED, which then sets no wrap or height limit.
            int sizeW = resolveSize(Integer.MAX_VALUE, widthMeasureSpec);
            int sizeH = resolveSize(Integer.MAX_VALUE, heightMeasureSpec);
            measureAndSplitText(mPaint, mText, sizeW, sizeH);
            int textWidth = textSize[0];
            int textHeight = textSize[1];
            w = w + textWidth;
            if (h < textHeight) {
                h = textHeight + 8;
            } else {
                h += 8;
            }
        }

        w = Math.max(w, getSuggestedMinimumWidth());
        h = Math.max(h, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame is grown by 2 pixels per side to paint the border, then shrunk back; the two
        // insets must stay paired or the frame drifts on each draw.
        bitmapFrame.inset(-2, -2);
        mPaint.setColor(getResources().getColor(R.color.logo_bg));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bitmapFrame, mPaint);

        bitmapFrame.inset(2, 2);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, bitmapSrcFrame, null);
        }
        mPaint.setColor(0xff000000);
        mPaint.setTextSize(fontSize);
        int size = mTextLines.size();
        for (int i = 0; i < size; i++) {
            TextLine line = mTextLines.get(i);
            canvas.drawText(line.text, line.x, line.y, mPaint);
        }
    }

    public void setImageBitmap(Bitmap bm) {
        setImageBitmap(bm, null);
    }

    /**
     * The frame is rebuilt when loading finishes, from the padding and image size at that time.
     */
    public void setImageBitmap(String url) {
        new ImageLoadTask().execute(url);
    }

    public void setImageBitmap(String url, int left, int top) {
        paddingLeft = left;
        paddingTop = top;
        new ImageLoadTask().execute(url);
    }

    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Each URL maps to one file in the AQuery cache directory; an existing file is decoded
            // without network access.
            String url = params[0];
            // 优先读取缓存目录中的图片
            File dir = AQUtility.getCacheDir(AQUtility.getContext());
            File dst = AQUtility.getCacheFile(dir, url);
            if (dst.exists()) {
                return BitmapFactory.decodeFile(dst.getAbsolutePath());
            } else {
                try {
                    URL remoteUrl = new URL(url);
                    URLConnection conn = remoteUrl.openConnection();
                    conn.connect();
                    InputStream inputStream = conn.getInputStream();
                    // The content length is counted down by each chunk written, so 0 at the end
                    // means every advertised byte arrived; a length of -1, when none is sent,
                    // never reaches 0.
                    int totalLen = conn.getContentLength();
                    byte buf[] = new byte[2048];
                    int len;
                    BufferedInputStream bis = new BufferedInputStream(
                            inputStream, 2 * 1024);
                    OutputStream out = new FileOutputStream(dst);
                    try {
                        while ((len = bis.read(buf)) > 0) {
                            out.write(buf, 0, len);
                            totalLen -= len;
                        }
                    } finally {
                        out.close();
                        bis.close();
                        inputStream.close();
                    }
                    // only decode when the download is complete
                    if (totalLen == 0) {
                        return BitmapFactory.decodeFile(dst.getAbsolutePath());
                    }
                } catch (Exception e) {

                }
            }
            // A failure or an incomplete download leaves no file behind and returns null, which
            // onPostExecute ignores, so the current image stays.
            dst.delete();
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                setImageBitmap(result, new Rect(paddingLeft, paddingTop, imageWidth + paddingLeft, imageHeight + paddingTop));
            }
        }

    }

    public void setImageBitmap(Bitmap bm, int left, int top) {
        setImageBitmap(bm, new Rect(left, top, imageWidth + left, imageHeight + top));
    }

    public void setImageBitmap(Bitmap bm, Rect bottomFrame) {
        // A null frame keeps the current bitmapFrame while the target rectangle is recomputed for
        // the new bitmap.
        mBitmap = bm;
        computeBitmapSize(bottomFrame);
        requestLayout();
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        requestLayout();
        invalidate();
    }

    private final Rect bitmapSrcFrame = new Rect();

    private void computeBitmapSize(Rect rect) {
        if (rect != null) {
            bitmapFrame.set(rect);
        }
        if (mBitmap != null) {
            if (bitmapFrame.right == 0 && bitmapFrame.bottom == 0) {
                // no frame given: size it from the bitmap's scaled height
                bitmapFrame.set(bitmapFrame.left, bitmapFrame.top,
                        bitmapFrame.left + mBitmap.getScaledHeight(mTargetDensity),
                        bitmapFrame.top + mBitmap.getScaledHeight(mTargetDensity));
            }
            // The bitmap is fitted inside the frame less 2 pixels per side by the smaller scale
            // ratio, then centered. Frame 84 by 84 at the origin and a 160 by 80 bitmap: inner 80
            // by 80, ratios 1.0 and 0.5, so 81 by 41 after the +1, offsets 0 and 19, target (2,
            // 21, 83, 62).
            Rect tmpRect = new Rect(bitmapFrame);
            tmpRect.inset(2, 2);
            int bitmapH = mBitmap.getHeight();
            int bitmapW = mBitmap.getWidth();
            float vRatio = tmpRect.height() * 1.0f / bitmapH;
            float hRatio = tmpRect.width() * 1.0f / bitmapW;
            float ratio = vRatio < hRatio? vRatio: hRatio;
            
            bitmapH = (int) (bitmapH * ratio) + 1;
            bitmapW = (int) (bitmapW * ratio) + 1;
            int leftPadding = (tmpRect.width() - bitmapW ) / 2;
            int topPadding = (tmpRect.height() - bitmapH) / 2;
            bitmapSrcFrame.set(tmpRect.left + leftPadding, tmpRect.top + topPadding,
                    tmpRect.left + leftPadding + bitmapW, tmpRect.top + topPadding + bitmapH);
        }
    }

    private void measureAndSplitText(Paint paint, String content, int maxWidth, int maxHeight) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        final int lineHeight = (int) (fm.bottom - fm.top);
        final Rect r = new Rect(bitmapFrame);
        // r starts at x 0 and ends past the frame's right edge by the frame's left offset, leaving
        // the same gap after the image as before it: frame (10, 10, 90, 90) gives (0, 10, 100,
        // 90).
        r.inset(-bitmapFrame.left, 0);
        int length = content.length();
        int start = 0;
        int end = 0;
        int offsetX = 0;
        int offsetY = 0;
        int availWidth = maxWidth; // first rounds
        boolean onFirst = true;
        boolean newLine = true;
        boolean drawEllipsize = false;
        // end grows one character at a time; tmp holds the bounds of content from start to end,
        // and the row closes when they exceed availWidth - 2.
        while (start < length) {
            end++;
            if (end == length) {
                // The remainder becomes the final row once end reaches the text's length,
                // advancing offsetY only when newLine is set.
                if (start <= length - 1) {
                    if (newLine) {
                        offsetY += lineHeight;
                    }
                    TextLine line = new TextLine();
                    line.text = content.substring(start, end);
                    line.x = offsetX;
                    line.y = offsetY;
                    mTextLines.add(line);
                }
                break;
            }
            paint.getTextBounds(content, start, end, tmp);
            // At the start of a row its place is chosen from the row's bottom, offsetY +
            // lineHeight: above the frame it gets the full width; level with the frame it goes
            // left of r if its first characters fit there, else right of r; otherwise it moves
            // below the frame with the full width.
            if (onFirst) {
                onFirst = false;
                // check position
                int height = lineHeight + offsetY;
                if (r.top >= height) {
                    // above bitmap
                    offsetX = 0;
                    availWidth = maxWidth;
                    newLine = true;
                } else {
                    if (newLine && r.bottom >= height && r.left >= tmp.width()) {
                        // left side
                        offsetX = 0;
                        availWidth = r.left;
                        // A left-side row does not advance offsetY, so the next row stays at the
                        // same height and is tried on the right of the frame.
                        newLine = false;
                    } else if (r.bottom >= height && maxWidth - r.right >= tmp.width()) {
                        // right side
                        offsetX = r.right;
                        availWidth = maxWidth - r.right;
                        newLine = true;
                    } else {
                        // below bitmap
                        offsetX = 0;
                        availWidth = maxWidth;
                        if (offsetY < r.bottom) {
                            offsetY = r.bottom;
                        }
                        newLine = true;
                    }
                }

            }

            if (tmp.width() > availWidth - 2) {
                onFirst = true;
                TextLine line = new TextLine();
                // The row ends before the character that overflowed, which then starts the next
                // row.
                line.text = content.substring(start, end - 1);
                line.x = offsetX;
                // If another row would exceed maxHeight, the row's last three characters (all of
                // a shorter row) become "..." and splitting stops after this row.
                if (lineHeight * 2 + offsetY > maxHeight) {
                    String string = line.text.substring(0, Math.max(0, line.text.length() - 3));
                    StringBuffer strBuffer = new StringBuffer(string);
                    line.text = strBuffer.append("...").toString();
                    drawEllipsize = true;
                }
                mTextLines.add(line);
                // A row that advances offsetY takes the new value as its baseline; a left-side row
                // uses offsetY + lineHeight without storing it.
                if (newLine) {
                    offsetY += lineHeight;
                    line.y = offsetY;
                } else {
                    line.y = offsetY + lineHeight;
                }
                start = end - 1;
            }
            if (drawEllipsize) {
                break;
            }
        }
        // The text's width is its widest row; its height is the bottom of the last row advanced.
        textSize[0] = 0;
        for (TextLine line : mTextLines) {
            textSize[0] = Math.max(textSize[0], (int) Math.ceil(paint.measureText(line.text)));
        }
        textSize[1] = offsetY;
    }

    class TextLine {
        String text;
        int x;
        int y;

        @Override
        public String toString() {
            return "TextLine [text=" + text + ", x=" + x + ", y=" + y + "]";
        }

    }
}

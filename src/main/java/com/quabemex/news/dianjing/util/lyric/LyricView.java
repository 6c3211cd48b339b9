/*
 * Draws lyric sentences as centred lines: the current sentence sits at mid-height, earlier
 * sentences stack upward and later ones downward, one lyricLineHeight apart, and lines near the
 * top or bottom edge are faded with gradients or lower alpha. setPlaybackTime takes a playback
 * position, finds the current sentence through the shared Lyric, and caches that sentence's start
 * time and duration. onDraw uses those values to shift the whole block upward as the sentence
 * plays. A Lyric and the sentence list must both be set before setPlaybackTime is called, and the
 * view's size comes from onSizeChanged.
 */
package com.quabemex.news.dianjing.util.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quabemex.news.dianjing.R;

import java.util.List;

/**
 * 歌词view
 */
public class LyricView extends TextView {

	// 其他歌词的画笔
	private Paint notCurrentPaint;

	// 当前歌词画笔
	private Paint currentPaint;

	// 控件宽，高
	private float viewWidth;

	private int viewHeight;

	// 歌词正文大小
	private float lrcTextSize = 22.0F;

	// 当前歌词大小
	private float currentTextSize = 24.0F;

	/**
	 * Static, so every LyricView shares one Lyric even though setCurrentLyric is an instance
	 * method; indexes are looked up here but text is read from sentences, so both must list the
	 * same lines in the same order.
	 */
	private static Lyric currentLyric;

	private List<Sentence> sentences;

	// 其他歌词颜色
	private int notCurrentPaintColor = 0xFFFFFFFF;

	// 当前歌词颜色
	private int currentPaintColor = 0xFFFF0000;

	// 其他歌词字体
	private Typeface notCurrentTypeface = Typeface.SERIF;

	// 高亮歌词字体
	private Typeface currentTypeface = Typeface.DEFAULT_BOLD;

	// 歌词背景颜色
	private int backgroundColor = 0x00ffffff;

	// 画笔初始化成功
	private boolean initDone = false;

	public float scrollOffset;

	// 歌词行间距
	private int lyricLineHeight = 50;

	private long currentTime;

	/**
	 * Index into sentences of the highlighted line; -1 means no current line, and onDraw then
	 * paints only the background.
	 */
	public int currentIndex = 0;

	private int unusedCounter = 0;

	/**
	 * Both this and sentenceStartTime are cached by setPlaybackTime from the current sentence and
	 * drive the upward scroll in onDraw.
	 */
	private long duration;

	private long sentenceStartTime;

	public Paint getNotCurrentPaint() {
		return notCurrentPaint;
	}

	public void setNotCurrentPaint(Paint notCurrentPaint) {
		this.notCurrentPaint = notCurrentPaint;
	}

	public boolean isInitDone() {
		return initDone;
	}

	public void setCurrentTypeface(Typeface currentTypeface) {
		this.currentTypeface = currentTypeface;
	}

	public Typeface getCurrentTypeface() {
		return currentTypeface;
	}

	public void setInitDone(boolean lrcInitDone) {
		this.initDone = lrcInitDone;
	}

	public float getLrcTextSize() {
		return lrcTextSize;
	}

	/**
	 * 设置歌词文本大小
	 * 
	 * @param lrcTextSize
	 */
	public void setLrcTextSize(float lrcTextSize) {
		this.lrcTextSize = lrcTextSize;
	}

	/**
	 * 获取歌词当前大小
	 * 
	 * @return
	 */
	public float getCurrentTextSize() {
		return currentTextSize;
	}

	/**
	 * 设置歌词当前大小
	 * 
	 * @param currentTextSize
	 */
	public void setCurrentTextSize(float currentTextSize) {
		this.currentTextSize = currentTextSize;
	}

	/**
	 * 获得当前歌词
	 * 
	 * @return
	 */
	public static Lyric getCurrentLyric() {
		return currentLyric;
	}

	/**
	 * 设置当前歌词
	 * 
	 * @param mLyric
	 */
	public void setCurrentLyric(Lyric mLyric) {
		LyricView.currentLyric = mLyric;
	}

	/**
	 * 获得当前画笔
	 * 
	 * @return
	 */
	public Paint getCurrentPaint() {
		return currentPaint;
	}

	/**
	 * 设置当前歌词画笔
	 * 
	 * @param currentPaint
	 */
	public void setCurrentPaint(Paint currentPaint) {
		this.currentPaint = currentPaint;
	}

	public List<Sentence> getSentences() {
		return sentences;
	}

	public void setSentences(List<Sentence> sentencelist) {
		sentences = sentencelist;
	}

	/**
	 * 设置其他歌词画笔颜色
	 * 
	 * @param notCurrentPaintColor
	 */
	public void setNotCurrentPaintColor(int notCurrentPaintColor) {
		this.notCurrentPaintColor = notCurrentPaintColor;
	}

	/**
	 * 获得其他歌词画笔颜色
	 * 
	 * @return
	 */
	public int getNotCurrentPaintColor() {
		return notCurrentPaintColor;
	}

	/**
	 * 获取高亮歌词颜色
	 * 
	 * @return
	 */
	public int getCurrentPaintColor() {
		return currentPaintColor;
	}

	/**
	 * 设置高亮歌词颜色
	 * 
	 * @param currentPaintColor
	 */
	public void setCurrentPaintColor(int currentPaintColor) {
		this.currentPaintColor = currentPaintColor;
	}

	/**
	 * 获取其他歌词字体
	 * 
	 * @return
	 */
	public Typeface getNotCurrentTypeface() {
		return notCurrentTypeface;
	}

	/**
	 * 设置其他歌词字体
	 * 
	 * @param texttypeface
	 */
	public void setNotCurrentTypeface(Typeface texttypeface) {
		this.notCurrentTypeface = texttypeface;
	}

	/**
	 * 获取歌词背景颜色
	 * 
	 * @return
	 */
	public int getLyricBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * 设置歌词背景颜色
	 * 
	 * @param backgroundColor
	 */
	public void setLyricBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * 获取歌词行间距
	 * 
	 * @return
	 */
	public int getLyricLineHeight() {
		return lyricLineHeight;
	}

	/**
	 * 设置歌词行间距
	 * 
	 * @param textHeight
	 */
	public void setLyricLineHeight(int textHeight) {
		this.lyricLineHeight = textHeight;
	}

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public LyricView(Context context) {
		super(context);
		initPaints();
	}

	/**
	 * Both paints are centre-aligned, so drawing at x = viewWidth / 2 centres each line; colour,
	 * size and typeface are applied again on every onDraw.
	 */
	private void initPaints() {

		this.setFocusable(true);

		notCurrentPaint = new Paint();
		notCurrentPaint.setAntiAlias(true);
		notCurrentPaint.setTextAlign(Paint.Align.CENTER);

		currentPaint = new Paint();
		currentPaint.setAntiAlias(true);
		currentPaint.setTextAlign(Paint.Align.CENTER);

	}

	/**
	 * Grey used for fully visible non-current lines, replacing the colour set from
	 * notCurrentPaintColor.
	 */
	int normalColor = Color.parseColor("#d1d1d1");

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// These dimension sizes replace lrcTextSize and currentTextSize before any text is drawn.
		int currentSizePx = getResources().getDimensionPixelOffset(R.dimen.lyric_current_size);
		int sizePx = getResources().getDimensionPixelOffset(R.dimen.lyric_size);
		// 设置画布颜色透明
		canvas.drawColor(backgroundColor);

		notCurrentPaint.setColor(notCurrentPaintColor);
		currentPaint.setColor(currentPaintColor);
		notCurrentPaint.setTextSize(lrcTextSize);
		notCurrentPaint.setTypeface(notCurrentTypeface);
		currentPaint.setTextSize(currentTextSize);
		currentPaint.setTypeface(currentTypeface);

		if (currentIndex != -1) {
			try {
				// 按当前句已播放的比例向上滚动
				float plus;
				// Offset grows from 30 to 60 px across the sentence, e.g. duration 2000 and 1000
				// ms elapsed give 30 + 0.5 * 30 = 45; a zero duration keeps it at 30 and avoids
				// dividing by zero.
				if (duration == 0) {
					plus = 30;
				} else {
					plus = 30f + ((float) currentTime - sentenceStartTime) / duration * 30f;
				}
				canvas.translate(0, -plus);
				currentPaint.setTextSize(currentSizePx);
				canvas.drawText(sentences.get(currentIndex).getContent(), viewWidth / 2, viewHeight / 2, currentPaint);

				notCurrentPaint.setTextSize(sizePx);
				// Integer division of viewHeight; the loop then steps one line height upward per
				// earlier sentence.
				float tempY = viewHeight / 2;
				
				//画出本句之前的句子
				for (int i = currentIndex - 1; i >= 0; i--) {
					// 向上推移
					tempY -= lyricLineHeight;
					if (tempY < 0) {
						break;
					}
					// Bands by distance from the top, e.g. height 400 and line height 50: y 150
					// and 100 are drawn plain, y 50 gets the gradient, y 0 is drawn faint at alpha
					// 120, and y -50 stops the loop.
					if ((tempY - lyricLineHeight) < 0) {
						notCurrentPaint.setShader(null);
						notCurrentPaint.setAlpha(120);
						try {
							canvas.drawText(sentences.get(i).getContent(), viewWidth / 2, tempY, notCurrentPaint);
						} catch (Exception e) {
						}
					} else if ((tempY - lyricLineHeight - lyricLineHeight) < 0) {
						int[] colors = new int[] {
								Color.parseColor("#21ffffff"),
								Color.parseColor("#21ffffff"), normalColor,};
						float[] pos = new float[] {0f, 0.4f, 1};
						Shader shader = new LinearGradient(0, 0, 0, 100, colors,
								pos, Shader.TileMode.MIRROR);
						notCurrentPaint.setShader(shader);
						notCurrentPaint.setAlpha(120);
						canvas.drawText(sentences.get(i).getContent(),
								viewWidth / 2, tempY, notCurrentPaint);
					} else {
						notCurrentPaint.setAlpha(255);
						notCurrentPaint.setShader(null);
						notCurrentPaint.setColor(normalColor);
						canvas.drawText(sentences.get(i).getContent(),
								viewWidth / 2, tempY, notCurrentPaint);
					}

				}

				tempY = viewHeight / 2;
				// Mirrors the loop above downward: with height 400 and line height 50, y 250 to
				// 400 are drawn plain, y 450 exceeds the height and stops the loop, so the faded
				// branch only fires when a line lands just past the last full step.
				for (int i = currentIndex + 1; i < sentences.size(); i++) { // 绘画之后的歌词
					tempY += lyricLineHeight;
					if ((tempY) > viewHeight) {
						break;
					}
					if ((tempY + lyricLineHeight) > viewHeight) {
						int[] colors = new int[] {normalColor, normalColor,Color.parseColor("#21ffffff"),  };
						float[] pos = new float[] {0f, 0.5f, 0.8f};
						Shader shader = new LinearGradient(0, 0, 0, lyricLineHeight, colors,  pos, Shader.TileMode.MIRROR);
						notCurrentPaint.setShader(shader);
						notCurrentPaint.setAlpha(120);
						try {
							canvas.drawText(sentences.get(i).getContent(), viewWidth / 2, tempY, notCurrentPaint);
						} catch (Exception e) {
						}
					} else {
						notCurrentPaint.setAlpha(255);
						notCurrentPaint.setShader(null);
						notCurrentPaint.setColor(normalColor);
						canvas.drawText(sentences.get(i).getContent(),
								viewWidth / 2, tempY, notCurrentPaint);
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	// 画布大小
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero until the first layout, so anything drawn earlier lands at the top-left corner.
		this.viewWidth = w;
		this.viewHeight = h;
	}

	public void setPlaybackTime(long millis) {
		currentTime = millis;
		// Throws if no Lyric has been set; when no sentence matches (-1), the previous start time
		// and duration are kept but are not used, because onDraw skips drawing.
		currentIndex = currentLyric.getSentenceIndex(millis);
		if (currentIndex != -1) {
			Sentence sen = sentences.get(currentIndex);
			sentenceStartTime = sen.getFromTime();
			duration = sen.getDuration();
		}

	}
}

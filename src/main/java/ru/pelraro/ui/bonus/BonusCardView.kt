/*
 * Draws a ticket-shaped card around its children. After the children draw, the CLEAR paint erases
 * a semicircular notch at each side edge on the notch line, cuts out the four rounded corners and
 * draws a row of 20 dots between the notches. The shadow is drawn last, clipped to fall outside
 * the card outline. onSizeChanged computes the edges, the notch line and both paths that
 * dispatchDraw then uses, so drawing depends on a size having been set first.
 */
package ru.pelraro.ui.bonus

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Region
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.my.mail.R
import ru.pelraro.utils.DeviceRotationUtils

class BonusCardView @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val cornerRadius: Float
    private val shadowOffsetX: Float
    private val shadowOffsetY: Float
    private val cutoffRadius: Float
    private val smallCircleRadius: Float

    private val clipPath: Path
    private val shadowPath: Path
    private val topLeftPath: Path
    private val bottomLeftPath: Path
    private val topRightPath: Path
    private val bottomRightPath: Path
    private val cutPaint: Paint
    private val shadowPaint: Paint
    private val circlePaint: Paint


    /**
     * The geometry fields are zero until the first onSizeChanged call.
     */
    private var centerY: Float = 0f
    private var left: Float = 0f
    private var right: Float = 0f
    private var bottom: Float = 0f
    private var top: Float = 0f

    init {
        setWillNotDraw(false)
        // A software layer gives the view its own bitmap, so the CLEAR paint erases only this
        // view's pixels, and the shadow layer set on a shape paint is rendered.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        cornerRadius = context.resources.getDimension(R.dimen.bonus_offline_rounded_corners_radius)
        shadowOffsetX = context.resources.getDimension(R.dimen.bonus_offline_card_shadow_horizontal_offset)
        shadowOffsetY = context.resources.getDimension(R.dimen.bonus_offline_card_shadow_vertical_offset)
        cutoffRadius = context.resources.getDimension(R.dimen.bonus_offline_card_cutoff_radius)
        smallCircleRadius = context.resources.getDimension(R.dimen.bonus_offline_card_small_circle_radius)


        clipPath = Path()
        shadowPath = Path()

        topLeftPath = Path()
        bottomLeftPath = Path()
        topRightPath = Path()
        bottomRightPath = Path()

        cutPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        cutPaint.style = Paint.Style.FILL
        cutPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        shadowPaint = Paint()
        shadowPaint.isAntiAlias = true
        // A transparent fill means the shadow path paints only its blurred shadow, with a 48 px
        // blur and a 16 px downward offset in raw pixels, not dimensions.
        shadowPaint.color = 0
        shadowPaint.setShadowLayer(48f, 0f, 16f, ContextCompat.getColor(context, R.color.bonus_offline_shadow_color))

        circlePaint = Paint()
        circlePaint.isAntiAlias = true
        circlePaint.color = ContextCompat.getColor(context, R.color.bonus_offline_small_circles_color)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first so that the cutouts can erase over their pixels.
        super.dispatchDraw(canvas)

        drawCutouts(canvas)
        drawSmallCircles(canvas)

        // Clipping out the card outline keeps the shadow from darkening the card itself;
        // clipOutPath needs Oreo, and older versions use the DIFFERENCE region op.
        if (DeviceRotationUtils.isAtLeastOreo()) {
            @Suppress("DEPRECATION")
            canvas.clipOutPath(clipPath)
        } else {
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE)
        }
        canvas.drawPath(shadowPath, shadowPaint)
    }

    private fun drawCutouts(canvas: Canvas) {
        // Each circle is centered on a card edge (left or right), so half of it falls inside the
        // card and clears a semicircular notch.
        canvas.drawCircle(shadowOffsetX, centerY, cutoffRadius, cutPaint)
        canvas.drawCircle(canvas.width - shadowOffsetX, centerY, cutoffRadius, cutPaint)

        // Each corner path runs from the corner point, along one edge by cornerRadius, back along
        // the quarter arc and closes, enclosing the area outside the rounded corner that CLEAR
        // then erases.
        topLeftPath.reset()
        topLeftPath.moveTo(left, top)
        topLeftPath.lineTo(left + cornerRadius, top)
        topLeftPath.arcTo(left, top, left + cornerRadius * 2, top + cornerRadius * 2, 270f, -90f, false)
        topLeftPath.close()

        canvas.drawPath(topLeftPath, cutPaint)

        bottomLeftPath.reset()
        bottomLeftPath.moveTo(left, bottom)
        bottomLeftPath.lineTo(left, bottom - cornerRadius)
        bottomLeftPath.arcTo(left, bottom - cornerRadius * 2, left + cornerRadius * 2, bottom, 180f, -90f, false)
        bottomLeftPath.close()

        canvas.drawPath(bottomLeftPath, cutPaint)

        bottomRightPath.reset()
        bottomRightPath.moveTo(right, bottom)
        bottomRightPath.lineTo(right, bottom - cornerRadius)
        // The oval bounds here have left less than right, like the other corners.
        bottomRightPath.arcTo(right - cornerRadius * 2, bottom - cornerRadius * 2, right, bottom, 0f, 90f, false)
        bottomRightPath.close()

        canvas.drawPath(bottomRightPath, cutPaint)

        topRightPath.reset()
        topRightPath.moveTo(right, top)
        topRightPath.lineTo(right, top + cornerRadius)
        topRightPath.arcTo(right - cornerRadius * 2, top, right, top + cornerRadius * 2, 0f, -90f, false)
        topRightPath.close()

        canvas.drawPath(topRightPath, cutPaint)
    }

    private fun drawSmallCircles(canvas: Canvas) {
        // Twenty dots with 21 equal gaps fill the span between the notches, e.g. width 400,
        // shadowOffsetX 10, cutoffRadius 20, radius 4: available 340, gap (340-160)/21≈8.57, first
        // center 42.57, step 16.57, last center 357.43, ending exactly at 370, the right notch's
        // inner edge.
        val availableWidth = canvas.width.toFloat() - shadowOffsetX * 2 - cutoffRadius * 2
        // If 40 radii exceed the available width, the gap turns negative and the dots overlap.
        val gapWidth = (availableWidth - 40 * smallCircleRadius) / 21

        var startX = shadowOffsetX + cutoffRadius + gapWidth + smallCircleRadius
        for (i in 0 until 20) {
            canvas.drawCircle(startX, centerY, smallCircleRadius, circlePaint)
            startX += smallCircleRadius * 2 + gapWidth
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val availableWidth = w.toFloat() - shadowOffsetX * 2

        // The notch line depends only on width: the card width times 5/16, e.g. w 400 with offset
        // 10 gives 380/16*5 = 118.75.
        centerY = availableWidth / 16 * 5f
        left = shadowOffsetX
        top = 0f
        right = w.toFloat() - shadowOffsetX
        // top stays at 0 while bottom leaves shadowOffsetY below, so only the sides and bottom
        // keep room for the shadow.
        bottom = h.toFloat() - shadowOffsetY

        buildClipPath()
        buildShadowPath()
    }

    /**
     * Traces the card outline clockwise from the top-left corner, rounding each corner and curving
     * inward through each side notch with a half circle of cutoffRadius.
     */
    private fun buildClipPath() {
        clipPath.reset()
        clipPath.moveTo(left + cornerRadius, top)
        clipPath.lineTo(right - cornerRadius, top)
        clipPath.arcTo(right - cornerRadius * 2, top, right, top + cornerRadius * 2, 270f, 90f, false)
        clipPath.lineTo(right, centerY - cutoffRadius)
        clipPath.arcTo(right - cutoffRadius, centerY - cutoffRadius, right + cutoffRadius, centerY + cutoffRadius, 270f, -180f, false)
        clipPath.lineTo(right, bottom - cornerRadius)
        clipPath.arcTo(right - cornerRadius * 2, bottom - cornerRadius * 2, right, bottom, 0f, 90f, false)
        clipPath.lineTo(left + cornerRadius, bottom)
        clipPath.arcTo(left, bottom - cornerRadius * 2, left + cornerRadius * 2, bottom, 90f, 90f, false)
        clipPath.lineTo(left, centerY + cutoffRadius)
        clipPath.arcTo(left - cutoffRadius, centerY - cutoffRadius, left + cutoffRadius, centerY + cutoffRadius, 90f, -180f, false)
        clipPath.lineTo(left, top + cornerRadius)
        clipPath.arcTo(left, top, left + cornerRadius * 2, top + cornerRadius * 2, 180f, 90f, false)
        clipPath.close()
    }

    /**
     * Outlines only the lower part of the card, starting at the inner point of the right notch, so
     * the shadow comes from below the notch line; close() draws the straight top edge between the
     * two notches.
     */
    private fun buildShadowPath() {
        shadowPath.reset()
        shadowPath.moveTo(right - cutoffRadius, top + centerY)
        shadowPath.arcTo(right - cutoffRadius, top + centerY - cutoffRadius, right + cutoffRadius, top + centerY + cutoffRadius, 180f, -90f, false)
        shadowPath.lineTo(right, bottom - cornerRadius)
        shadowPath.arcTo(right - cornerRadius * 2, bottom - cornerRadius * 2, right, bottom, 0f, 90f, false)
        shadowPath.lineTo(left + cornerRadius, bottom)
        shadowPath.arcTo(left, bottom - cornerRadius * 2, left + cornerRadius * 2, bottom, 90f, 90f, false)
        shadowPath.lineTo(left, top + centerY + cutoffRadius)
        shadowPath.arcTo(left - cutoffRadius, top + centerY - cutoffRadius, left + cutoffRadius, top + centerY + cutoffRadius, 90f, -90f, false)
        shadowPath.close()
    }

    companion object
}

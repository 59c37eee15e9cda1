/*
 * Shows a draggable floating button in its own window above an activity, collapses it toward a
 * screen edge, and opens a popup menu of SDK actions when it is tapped. Touch events drive the
 * flow: a drag moves the window directly, a release after a drag starts a stepwise slide to the
 * nearer side, and a tap inflates a side-specific popup whose buttons close it and hand off to
 * SdkButtons, AccountDialog or BbsOpenRunnable. A one-shot timer on a background thread and a
 * main-looper handler share state with the touch code: the timer asks for the collapse animation,
 * and the handler plays it and runs the slide in 16 ms steps. Position, side, first-click and news
 * flags are kept through SpUtils, so a new instance starts where the last one stopped.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.bind.dialog.AccountDialog
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.utils.SingletonHolder
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

/**
 * The constructor is private, so instances come through the companion's SingletonHolder with the
 * activity as argument; the activity supplies the window token context, preferences and dialogs.
 */
class FloatLayout private constructor(private val activity: Activity) : FrameLayout(activity) {
    /**
     * Bound to the main looper, so timer callbacks that post to it end up on the UI thread where
     * views may be touched.
     */
    private val handler: MyHandler
    /**
     * Set by stopHideTimer and cleared by startHideTimer; a timer task that fires after a stop
     * does nothing.
     */
    private var isStopped = false
    private var hideTask: TimerTask? = null
    /**
     * Each startHideTimer call makes a new Timer, and so a new thread, after cancelling the
     * previous one.
     */
    private var hideTimer: Timer? = null
    private lateinit var mainBtn: LinearLayout
    private lateinit var rootView: View
    private var isDragging = false
    /**
     * Finger offset inside this view at ACTION_DOWN; subtracting it from raw screen coordinates
     * gives the window's top-left corner.
     */
    private var touchStartY = 0f
    private var touchStartX = 0f
    /**
     * Signed distance of the edge slide, start minus target; positive when sliding left.
     */
    private var slideDistance = 0f
    /**
     * Step count of the current slide, recomputed on every slide message from edgeSpacing,
     * slideDistance and screenWidth.
     */
    private var totalSteps = 0
    private var animStep = 0
    private var screenWidth = 0
    /**
     * Holds the finger's raw X during a drag, but after a release with drag it is overwritten with
     * the slide target X.
     */
    private var rawTouchX = 0f
    private var rawTouchY = 0f
    /**
     * Chooses the collapse animation, edge drawable and popup layout; saved on release and
     * restored in initLayout.
     */
    private var isRightSide = false
    /**
     * Set once a collapse animation has played, so the next touch event of any kind plays the
     * matching reverse animation exactly once.
     */
    private var pendingReleaseAnim = false
    /**
     * True only between a drag's ACTION_UP and the next touch event; switches moveWindow from
     * direct positioning to the animated slide.
     */
    private var isSnapping = false
    /**
     * Set once updateButtonBackground has run; while set, a drag or tap swaps the button to the
     * side-specific edge drawable.
     */
    private var isBackgroundApplied = false
    /**
     * Cleared when a slide starts and set again one message after the last slide step, so taps
     * during the slide open no popup.
     */
    private var canShowPopup = true
    /**
     * Also scales the slide's step count: a larger value gives more, smaller steps.
     */
    private var edgeSpacing = 0
    /**
     * Stay "0" until show supplies real values; they are passed to AccountDialog.
     */
    internal var serverId = "0"
    internal var roleId = "0"
    internal var sdkUid = "0"
    /**
     * "1" after show, "0" after showWithDefaults; with "0" the popup hides the account entry and
     * shows the customer entry.
     */
    private var loginState = "0"
    private var bindState = "0"
    private var touristState = "1"
    private var popupStyle = "1"
    /**
     * Window X where a slide begins; reset to 0 on every touch event.
     */
    private var slideStartX = 0f
    /**
     * At most one popup is kept; showPopup dismisses the old one before creating a new one.
     */
    private var popupWindow: PopupWindow? = null
    private var popupView: View? = null
    private lateinit var windowManager: WindowManager
    private lateinit var windowManagerParams: WindowManager.LayoutParams
    private lateinit var animLeft  //小球收起动画
            : Animation
    private lateinit var animReLeft
            : Animation
    private lateinit var animRight  //小球收起动画
            : Animation
    private lateinit var animReRight
            : Animation
    private lateinit var floatLL: LinearLayout
    private lateinit var floatHideLL: LinearLayout
    private lateinit var floatShareLL: LinearLayout
    private lateinit var floatFbLL: LinearLayout
    private lateinit var floatCustomerLL: LinearLayout
    private lateinit var floatAccountLL: LinearLayout
    private lateinit var customerPointIv: ImageView
    private lateinit var accountPointIv: ImageView
    private lateinit var floatBbsLL: LinearLayout
    private lateinit var touristBindLL: LinearLayout
    private lateinit var floatAppLL: LinearLayout

    /**
     * initLayout does not use the handler, so creating it afterwards is safe for the val.
     */
    init {
        initLayout()
        handler = MyHandler(Looper.getMainLooper())
    }

    /**
     * Inflating with this as root attaches the float_window layout as a child of this FrameLayout,
     * so adding this view shows that layout.
     */
    private fun initLayout() {
        windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManagerParams = WindowManager.LayoutParams()
        val inflater = LayoutInflater.from(activity)
        rootView = inflater.inflate(R.layout.float_window, this)
        mainBtn = rootView.findViewById(R.id.float_eyou_ll)
        isDragging = false
        //适配边缘手机间距
        edgeSpacing =
            if (ScreenUtils.isScreenChange(activity)) 20 else 12
        // Read once here; a later rotation or resize does not update the half-screen split or the
        // step count.
        screenWidth = ScreenUtils.getScreenWidth(activity)
        windowManagerParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW
        windowManagerParams.format = PixelFormat.RGBA_8888
        // FLAG_NOT_TOUCH_MODAL lets touches outside the button reach windows behind it, and
        // FLAG_NOT_FOCUSABLE keeps key input with the game window.
        windowManagerParams.flags =
            windowManagerParams.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_FULLSCREEN
        // With TOP|LEFT gravity, x and y are absolute offsets from the screen's top-left corner,
        // matching the raw-coordinate maths in onTouchEvent.
        windowManagerParams.gravity = Gravity.TOP or Gravity.LEFT
        // After a right-side release the saved X is the off-screen slide target, so a new instance
        // opens at that position.
        val floatX = SpUtils.getFloatX(activity).toInt()
        val floatY = SpUtils.getFloatY(activity).toInt()
        windowManagerParams.x = if (floatX == 0) 0 else floatX
        windowManagerParams.y = floatY
        windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        animLeft = AnimationUtils.loadAnimation(activity, R.anim.float_half_left)
        animReLeft = AnimationUtils.loadAnimation(activity, R.anim.float_re_half_left)
        animRight = AnimationUtils.loadAnimation(activity, R.anim.float_half_right)
        animReRight = AnimationUtils.loadAnimation(activity, R.anim.float_re_half_right)
        // The side restored here applies to collapse animations before the first popup; showPopup
        // later re-reads it from the "is_right" key.
        isRightSide = SpUtils.isDisplayRight(activity)
    }



    //登陆之后调用 ： show();
    fun show(serverId: String, roleId: String, sdkUid: String) {
        // Setting loginState to "1" makes later popups keep the account entry and skip the
        // not-logged-in branch of bindPopupViews.
        this.serverId = serverId
        this.roleId = roleId
        this.sdkUid = sdkUid
        this.loginState = "1"
        try {
            // A second addView of the same view throws; the exception is only printed and the hide
            // timer is not restarted then.
            windowManager.addView(this, windowManagerParams)
            startHideTimer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //进入游戏开启悬浮窗展示 ： showWithDefaults();
    fun showWithDefaults() {
        this.serverId = "0"
        this.roleId = "0"
        this.sdkUid = "0"
        this.loginState = "0"
        try {
            // Same window setup as show, but with placeholder ids and loginState "0".
            windowManager.addView(this, windowManagerParams)
            startHideTimer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //更新悬浮窗
    fun updateWindow() {
        // Sets the news flag and background, then relayouts; if the view is not attached,
        // updateViewLayout throws and the error is only printed.
        updateButtonBackground()
        try {
            windowManager.updateViewLayout(this, windowManagerParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //处理悬浮球隐藏
    private fun startHideTimer() {
        // Clearing isStopped first lets the new task post its message; a task left over from a
        // stop would see true and do nothing.
        isStopped = false
        // The previous timer is cancelled so that its thread ends.
        hideTimer?.cancel()
        // The task runs on the Timer's own thread, so it only checks flags and posts MSG_POP_ANIM
        // instead of touching views.
        hideTimer = Timer()
        hideTask = object : TimerTask() {
            override fun run() {
                // A finger still on the button blocks the collapse; nothing reschedules it, so the
                // next startHideTimer call is needed.
                if (!isTouching && !isStopped) {
                    handler.sendEmptyMessage(MSG_POP_ANIM)
                }
            }
        }
        // One-shot after 20 ms. A new Timer replaces the previous one on every call.
        hideTimer!!.schedule(hideTask, 20L)
    }

    /**
     * Called on ACTION_DOWN so the button does not collapse while held; hidePopup and the end of a
     * slide restart the timer.
     */
    fun stopHideTimer() {
        isStopped = true
        hideTimer!!.cancel()
        if (hideTask != null) {
            hideTask!!.cancel()
            hideTask = null
        }
    }

    /** 移除浮窗*/
    fun removeFromWindow() {
        try {
            hideTimer?.cancel()
            // Cancelling first stops a pending task from posting a collapse animation for a
            // removed view.
            windowManager.removeView(this)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Read from the timer thread and written on the UI thread; it is a plain field, not volatile.
     */
    private var isTouching = false
    /**
     * Always returns true, so this view consumes the whole gesture and receives MOVE and UP after
     * DOWN.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // These resets run for every action, so a new touch cancels any snapping mode set by the
        // previous release.
        isTouching = true
        isSnapping = false
        slideStartX = 0f
        rawTouchX = event.rawX
        rawTouchY = event.rawY
        //点中直接还原贴边动画
        if (pendingReleaseAnim) {
            pendingReleaseAnim = false
            mainBtn.startAnimation(if (isRightSide) animReRight else animReLeft)
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDragging = false
                //获取手按下时的坐标
                touchStartX = event.x
                touchStartY = event.y
                //暂停贴边计时
                stopHideTimer()
            }

            MotionEvent.ACTION_MOVE -> {
                // Measured against the DOWN point in view-local coordinates; because the window
                // follows the finger, this stays small once dragging starts.
                val moveX = Math.abs((event.x - touchStartX).toInt())
                val moveY = Math.abs((event.y - touchStartY).toInt())
                //移动不超过5像素，可以忽略
                if (moveX > 5 || moveY > 5) {
                    // Set once the 5-pixel threshold is passed, and it stays set until ACTION_UP
                    // decides between slide and tap.
                    isDragging = true
                    //当拖动小球时，恢复小球
                    if (isBackgroundApplied) {
                        // While the news background is applied, dragging shows the side-specific
                        // edge drawable instead.
                        applyEdgeBackground() //恢复贴边
                    }
                    // isSnapping was cleared at the top of this event, so this is the
                    // direct-follow path.
                    moveWindow()
                }
            }

            MotionEvent.ACTION_UP -> {
                // Cleared first so the hide timer may collapse the button once a slide ends or the
                // popup closes.
                isTouching = false
                // Split point for choosing a side; for a width of 1080, a release at raw X 540 or
                // less goes left.
                val halfScreenW = (screenWidth / 2).toFloat()
                if (isDragging) {
                    isSnapping = true
                    isDragging = false
                    if (rawTouchX <= halfScreenW) { //左边隐藏
                        // Start is the current window X and target is 0; for raw X 300 and offset
                        // 40, the slide goes from 260 to 0.
                        slideStartX = rawTouchX - touchStartX
                        rawTouchX = 0f
                        isRightSide = false
                    } else { //右边隐藏
                        // Right side starts from the raw finger X, not the window X, and targets
                        // screenWidth + offset + view width, past the right edge.
                        slideStartX = rawTouchX
                        rawTouchX = screenWidth + touchStartX + width
                        isRightSide = true
                    }
                    //记录位置
                    SpUtils.setFloatX(activity, rawTouchX)
                    // Y is the window top at release; the slide keeps this Y throughout.
                    SpUtils.setFloatY(activity, rawTouchY - touchStartY)
                    SpUtils.setDisplayRight(activity, isRightSide)
                    // isSnapping is now true, so moveWindow sets up the stepwise slide instead of
                    // moving at once.
                    moveWindow() //滑到屏幕边缘
                } else {
                    // A tap with no drag: the edge drawable is applied and, unless a slide is
                    // still running, the popup opens.
                    if (isBackgroundApplied) applyEdgeBackground()
                    if (canShowPopup) showPopup() //处于贴边或者完全隐藏的时候拒绝点击
                }
                //重置坐标
                touchStartX = 0f
                touchStartY = 0f
            }
        }
        // Consuming ACTION_CANCEL as well means isTouching stays true until the next ACTION_UP.
        return true
    }

    /** 小球新消息背景显示*/
    private fun updateButtonBackground() {
        // The "isNews" flag saved here decides the dot icons and button drawable on later popup
        // opens and main-button clicks.
        SpUtils.putSpValue(context, "isNews", true)
        isBackgroundApplied = true
        // hasCollapsed becomes true at the first collapse animation and nothing shown here clears
        // it, so before any collapse the regular drawable is used.
        if(hasCollapsed){
            if (isRightSide) mainBtn.setBackgroundResource(
                R.drawable.ic_float_right_point
            ) else mainBtn.setBackgroundResource(
                R.drawable.ic_float_left_point
            )
        }else{
            mainBtn.setBackgroundResource(R.drawable.ic_eyou_float)

        }

    }

    /** 小球贴边背景显示*/
    private fun applyEdgeBackground() {
        if (isRightSide) mainBtn.setBackgroundResource(
            R.drawable.ic_float_right_point
        ) else mainBtn.setBackgroundResource(
            R.drawable.ic_float_left_point
        )
    }

    /**
     * Handles both the drag-follow path and the start of the release slide; the slide itself
     * continues in MyHandler.
     */
    private fun moveWindow() {
        if (isSnapping) {
            canShowPopup = false
            // For the left example, 260 minus 0 gives a slide distance of 260.
            slideDistance = slideStartX - rawTouchX
            animStep = 0
            windowManagerParams.y = (rawTouchY - touchStartY).toInt()
            // The first slide step is delayed by one 16 ms frame; later steps repost themselves
            // from the handler.
            handler.postDelayed({
                handler.sendEmptyMessage(MSG_POP_MOVE)
            }, 16)
        } else {
            // Window corner equals finger position minus the DOWN offset, so the grabbed point
            // stays under the finger.
            windowManagerParams.x = (rawTouchX - touchStartX).toInt()
            windowManagerParams.y = (rawTouchY - touchStartY).toInt()
            try {
                windowManager.updateViewLayout(this, windowManagerParams)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**展开功能弹窗*/
    fun showPopup() {
        //首次安装打点
        val isFirstInstalled = SpUtils.getSpValue(activity, "isFirstInstalled", "0")
        // The first tap on any install writes "1" and sends one "function_button" event; later
        // taps only log.
        LogUtil.d("showPopupWindow:isFirstInstalled:$isFirstInstalled")
        if (isFirstInstalled == "0") {
            LogUtil.d("showPopupWindow:First FloatBall Click")
            SpUtils.putSpValue(activity, "isFirstInstalled", "1")
            //打点
            LaunchMonitor.getInstance(activity).track("function_button")
        } else {
            LogUtil.d("showPopupWindow:NotFirstInstalled")
        }
        // Opening the popup always restores the regular button drawable, even when the news flag
        // is set.
        mainBtn.setBackgroundResource(R.drawable.ic_eyou_float)
        // This overrides the side chosen by the last drag with the stored "is_right" value,
        // defaulting to left.
        isRightSide = SpUtils.getSpValue(activity, "is_right", false)
        // For the "ar" and "ug" languages the layouts are swapped, so a right-side button gets the
        // left layout and the other way round.
        val languageEnv = Locale.getDefault().language
        LogUtil.d("CurrentLanguage:$languageEnv")
        if (languageEnv == "ar") {
            popupView =
                if (isRightSide) View.inflate(
                    context,
                    R.layout.float_popup_window_left,
                    null
                ) else View.inflate( //阿拉伯文字居左优于其它语言
                    context,
                    R.layout.float_popup_window_right,
                    null
                )
        } else if (languageEnv == "ug") {
            popupView =
                if (isRightSide) View.inflate(
                    context,
                    R.layout.float_popup_window_left,
                    null
                ) else View.inflate( //阿拉伯文字居左优于其它语言
                    context,
                    R.layout.float_popup_window_right,
                    null
                )
        } else {
            popupView = if (isRightSide) {
                View.inflate(context, R.layout.float_popup_window_right, null)
            } else {
                View.inflate(
                    context,
                    R.layout.float_popup_window_left,
                    null
                )
            }
        }
        // Views must be bound before listeners are set, since setClickListeners uses the lateinit
        // fields filled here.
        bindPopupViews()
        setClickListeners()
        // Clipping is off so the popup can extend past the screen edge. A popup still showing from
        // an earlier tap is closed first.
        popupWindow?.dismiss()
        // WRAP_CONTENT sizes the popup to its layout; it is anchored to this view's window.
        popupWindow = PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        popupWindow!!.isTouchable = true
        popupWindow!!.isClippingEnabled = false
        // Side decides both the slide-in animation and whether the popup sits at the left or right
        // edge, centred vertically.
        if (isRightSide) {
            popupWindow!!.animationStyle = R.style.popupWindowRightAnimation
            popupWindow!!.showAtLocation(this, Gravity.RIGHT, 0, 0)
        } else {
            popupWindow!!.animationStyle = R.style.popupWindowLeftAnimation
            popupWindow!!.showAtLocation(this, Gravity.LEFT, 0, 0)
        }
    }

    private fun bindPopupViews() {
        // Each showPopup inflates a new view, so these fields are rebound every time and point at
        // the current popup's children.
        floatLL = popupView!!.findViewById(R.id.ll_float_main)
        floatHideLL = popupView!!.findViewById(R.id.ll_float_hide)
        floatShareLL = popupView!!.findViewById(R.id.ll_float_share)
        floatFbLL = popupView!!.findViewById(R.id.ll_float_fb)
        floatCustomerLL = popupView!!.findViewById(R.id.ll_float_customer)
        floatAccountLL = popupView!!.findViewById(R.id.ll_float_account)
        customerPointIv = popupView!!.findViewById(R.id.iv_customer_point)
        accountPointIv = popupView!!.findViewById(R.id.iv_account_point)
        touristBindLL = popupView!!.findViewById(R.id.ll_float_tour_bind)
        floatBbsLL = popupView!!.findViewById(R.id.ll_float_bbs)
        floatAppLL = popupView!!.findViewById(R.id.ll_float_app)
        //游客绑定按钮，若完成绑定点击则屏蔽该按钮
        val isTour = SpUtils.getSpValue(activity, "istour", "0")
        // The bind entry is hidden only when the user is not a tourist and "eyou_is_bound" holds
        // anything other than "0".
        val isBind = SpUtils.getSpValue(activity, "eyou_is_bound", "0")
        val isTourist = isTour == "1"
        if(isTourist||isBind=="0"){
            visible(touristBindLL)
        }else{
            gone(touristBindLL)
        }
        //未登录时隐藏账号中心，显示客服中心
        if (loginState == "0") {
            // When logged in, both entries keep the visibility set in the layout; only this branch
            // changes them.
            gone(floatAccountLL)
            visible(floatCustomerLL)
            if (SpUtils.getSpValue(activity, "isNews", false)) {
                visible(customerPointIv)
            } else {
                gone(customerPointIv)
            }
        }
        // The account dot follows the news flag regardless of login state.
        if (SpUtils.getSpValue(activity, "isNews", false)) {
            visible(accountPointIv)
        } else {
            gone(accountPointIv)
        }
    }

    /** 各按钮点击事件，800毫秒内的重复点击忽略*/
    private fun setClickListeners() {
        //主按钮，收起弹窗
        floatLL.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            // Per-view debounce: clicks within 800 ms of the last accepted one are dropped, but
            // Checkable views always pass.
            if (currentTimeMillis - getLastClickTime(view) > 800L || view is Checkable) {
                setLastClickTime(view, currentTimeMillis)
                // Each handler closes the popup first, which also restarts the hide timer before
                // the action runs.
                hidePopup()
                // After closing, a news flag shows the edge drawable if the button has collapsed
                // before, else the regular drawable.
                if (SpUtils.getSpValue(activity, "isNews", false)) if (hasCollapsed) {
                    if (isRightSide) mainBtn.setBackgroundResource(
                        R.drawable.ic_float_right_point
                    ) else mainBtn.setBackgroundResource(
                        R.drawable.ic_float_left_point
                    )
                } else {
                    mainBtn.setBackgroundResource(R.drawable.ic_eyou_float)
                }
            }
        }
        //隐藏小蛋蛋
        floatHideLL.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(view) > 800L || view is Checkable) {
                setLastClickTime(view, currentTimeMillis)
                hidePopup()
                // The layout instance is passed so the handler can act on the floating button
                // itself.
                SdkButtons.handleHide(this@FloatLayout)
            }
        }
        //分享功能
        floatShareLL.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(view) > 800L || view is Checkable) {
                setLastClickTime(view, currentTimeMillis)
                hidePopup()
                SdkButtons.handleShare(this@FloatLayout)
            }
        }
        //facebook登录
        floatFbLL.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(view) > 800L || view is Checkable) {
                setLastClickTime(view, currentTimeMillis)
                hidePopup()
                SdkButtons.handleFacebookPage(this@FloatLayout)
            }
        }
        //账号中心
        floatAccountLL.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(view) > 800L || view is Checkable) {
                setLastClickTime(view, currentTimeMillis)
                hidePopup()
                // Only the dot view is hidden; "isNews" stays true, so the dot comes back on the
                // next popup.
                gone(accountPointIv) //查看账号后消除点
                // The dialog gets whatever ids show stored, or "0" after showWithDefaults.
                AccountDialog(
                    activity,
                    serverId,
                    roleId,
                    sdkUid
                )
            }
        }
        //游客绑定
        touristBindLL.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(view) > 800L || view is Checkable) {
                setLastClickTime(view, currentTimeMillis)
                hidePopup()
                SdkButtons.handleTouristBind(this@FloatLayout)
            }
        }
        //客服中心
        floatCustomerLL.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(view) > 800L || view is Checkable) {
                setLastClickTime(view, currentTimeMillis)
                hidePopup()
                SdkButtons.handleCustomer(this@FloatLayout)
            }
        }
        //论坛
        floatBbsLL.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(view) > 800L || view is Checkable) {
                setLastClickTime(view, currentTimeMillis)
                hidePopup()
                val isShowBBS = SpUtils.getSpValue(activity, "isShowBBS", "0")
                LogUtil.d("isShowBBS:$isShowBBS")
                if (isShowBBS == "1") {
                    // The forum opens only when "isShowBBS" is "1"; any other value, including the
                    // default "0", shows a toast.
                    activity.runOnUiThread(BbsOpenRunnable(this@FloatLayout))
                } else {
                    activity.toastShort(R.string.no_bbs_text)
                }
            }
        }
        //应用中心
        floatAppLL.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(view) > 800L || view is Checkable) {
                setLastClickTime(view, currentTimeMillis)
                hidePopup()
                SdkButtons.handleAppCenter(this@FloatLayout)
            }
        }
    }

    /**
     * Safe to call with no popup open; the hide timer is restarted in either case.
     */
    private fun hidePopup() {
        if (popupWindow != null) {
            popupWindow!!.dismiss()
            popupWindow = null
        }
        startHideTimer()
    }
    /**
     * Set by MSG_POP_ANIM and read by the background code to choose between edge and regular
     * drawables.
     */
    private var hasCollapsed = false

    /**
     * Inner class, so it reads and writes the layout's fields directly on the main thread.
     */
    private inner class MyHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_POP_ANIM -> {
                    // The collapse animation is chosen by side, and pendingReleaseAnim lets the
                    // next touch undo it.
                    hasCollapsed = true
                    if (isRightSide) {
                        pendingReleaseAnim = true
                        mainBtn.startAnimation(animRight)
                    } else {
                        pendingReleaseAnim = true
                        mainBtn.startAnimation(animLeft)
                    }
                }
                // Runs the same background update as updateWindow, without the relayout.
                MSG_POP_BG -> updateButtonBackground()
                MSG_POP_MOVE -> {
                    //动画执行完之后才能显示popup，防止冲突
                    if (animStep == totalSteps + 1) canShowPopup = true
                    // For edgeSpacing 12, distance 260 and width 1080: 24 × 260 / 1080 = 5.77,
                    // truncated to 5 steps.
                    totalSteps = (edgeSpacing * 2 * abs(slideDistance) / screenWidth).toInt()
                    if (animStep <= totalSteps) {
                        // Step k gives slideStartX − k × distance / steps; for the example, X goes
                        // 260, 208, 156, 104, 52, 0 over six messages.
                        windowManagerParams.x =
                            (slideStartX - animStep * slideDistance / totalSteps).toInt()
                        try {
                            windowManager.updateViewLayout(this@FloatLayout, windowManagerParams)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        animStep++
                        postDelayed({ sendEmptyMessage(MSG_POP_MOVE) }, 16)
                    } else {
                        // The message after the last step sees animStep equal to totalSteps + 1,
                        // re-enables taps above, and restarts the collapse timer.
                        startHideTimer()
                    }
                }

                else -> {}
            }
        }

    }

    /** 单例实现*/
    companion object : SingletonHolder<FloatLayout, Activity>(::FloatLayout) {
        /** 小球贴边收起动画*/
        private const val MSG_POP_ANIM = 1
        /** 小球新消息背景显示*/
        private const val MSG_POP_BG = 3
        /** 小球滑向屏幕边缘*/
        private const val MSG_POP_MOVE = 2
    }

}

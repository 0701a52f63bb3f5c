package com.ixnevex.android.framework.ui.notification;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ixnevex.android.framework.core.IxnevexActivity;
import com.ixnevex.android.framework.core.IxnevexService;
import com.ixnevex.android.framework.utilities.gui.HandleAction;
import com.ixnevex.android.framework.utilities.list.Queue;

import ixnevex.android.microsoft.wlm.R;

/**
 * <b>ManagerNotification</b> is the class which is in charge of drawing notifications on the top of the view of an application.<br>
 * Notifications are queued and shown one after the other: each one is inflated from its layout,
 * filled by IxnevexActivity.updateNotification, animated in, paused and animated out.
 */
public class ManagerNotification <TYPE> {
	
	//________________________________________CONSTANT____________________________________
	/**
	 * Tag set on the notification view.
	 */
	public static final int TAG_VIEW_TOASTER = 7654;
	//STEP MACHINE STATE
	private static final int STEP_DO_NOTHING = 0;
	/**
	 * Step values double as action IDs posted to handleAction, next to HANDLE_SHOW (6) and
	 * HANDLE_ANIMATE (7). The two sets must stay distinct, and any ID not matched there goes to
	 * updateAnimation.
	 */
	private static final int STEP_SHOW_NEXT_NOTIFICATION = 1;
	private static final int STEP_ANIMATION_SHOW = 2;
	private static final int STEP_ANIMATION_PAUSE = 3;
	private static final int STEP_ANIMATION_HIDE = 4;
	private static final int STEP_ENDING = 5;	
	//ANIMATION
	private static final Animation ANIMATION_INITIALIZE_POSITION;	
	static {
		// Parks the view 10000 px above its place for 1 ms and, by fill-after, keeps it there. A
		// newly filled notification stays out of sight until its show animation starts.
		Animation ANIMATION_INITIALIZE_POSITION_INIT = new TranslateAnimation(0,0,-10000,-10000);
		ANIMATION_INITIALIZE_POSITION_INIT.setFillAfter(true);
		ANIMATION_INITIALIZE_POSITION_INIT.setFillBefore(true);
		ANIMATION_INITIALIZE_POSITION_INIT.setFillEnabled(true);
		ANIMATION_INITIALIZE_POSITION_INIT.setDuration(1);
		ANIMATION_INITIALIZE_POSITION = ANIMATION_INITIALIZE_POSITION_INIT;
	}	
	public static final long DEFAULT_TIME_ANIMATION_SHOW = 1234;
	public static final long DEFAULT_TIME_ANIMATION_HIDE = 1234;
	public static final long DEFAULT_TIME_PAUSE_ANIMATION = 3456;
	//ANIMATION MODE
	public static final int ANIMATION_FROM_UP = 0;
	public static final int ANIMATION_ALPHA = 1;
	//HANDLE
	public static final int HANDLE_SHOW = 6;
	public static final int HANDLE_ANIMATE = 7;
	/**
	 * Delay before a notification is shown, before its show animation and before the next one. The
	 * show and hide setters also use it as their minimum.
	 */
	private static final long TIME_BEFORE_NOTIFY = 123;
	//_____________________________________VARIABLES_______________________________________	
	//layout id oh the actual notification
	private int lastResourceID;
	//Time of animation
	private long timeAnimationShow;
	private long timeAnimationHide;
	private long timePauseAnimation;
	//Set Act and services
	private IxnevexActivity<? extends IxnevexService>activity;
	//Interface if actual & Elements for animation
	private Notification<TYPE>actualNotifictaion;
	private View actualView;
	private Queue<Notification<TYPE>>notifications; 
	private int currentStep;
	//Animation type
	private int animationType;
	//_____________________________________________CONST____________________________________
	/**
	 * Constructor of the ManagerNotification you pass the activity to add the view on it.
	 * @param activity
	 */
	public ManagerNotification(IxnevexActivity<? extends IxnevexService> activity){
		//Set the services
		this.activity = activity;
		//Time Animation
		timeAnimationShow = DEFAULT_TIME_ANIMATION_SHOW;
		timeAnimationHide = DEFAULT_TIME_ANIMATION_HIDE;
		timePauseAnimation = DEFAULT_TIME_PAUSE_ANIMATION;
		//Ini
		notifications = new Queue<Notification<TYPE>>();
		//ANIMATION
		animationType = ANIMATION_FROM_UP;
		//ini
		currentStep = STEP_DO_NOTHING;
	}
	//____________________________________METHOD_____________________________________
	/**
	 * Clean the stack notification.
	 */
	public void clearNotificationQueue(){
		notifications.clear();
		currentStep = STEP_DO_NOTHING;
		//Init the layout relead it next notification.
		lastResourceID = -1;
		//Steps already posted go to the old handler and are ignored.
		handleAction = createHandleAction();
		if (actualView != null){
			actualView.setOnClickListener(null);
			actualView.startAnimation(ANIMATION_INITIALIZE_POSITION);
		}
		
	}
	//TIME
	public long getTimeAnimationShow() {
		return timeAnimationShow;
	}
	public void setTimeAnimationShow(long timeAnimationShow) {
		// Clamped to at least TIME_BEFORE_NOTIFY: a value of 50 stores 123.
		this.timeAnimationShow = Math.max(TIME_BEFORE_NOTIFY, timeAnimationShow);
	}
	public long getTimeAnimationHide() {
		return timeAnimationHide;
	}
	public void setTimeAnimationHide(long timeAnimationHide) {
		this.timeAnimationHide = Math.max(TIME_BEFORE_NOTIFY, timeAnimationHide);
	}
	public long getTimePauseAnimation() {
		return timePauseAnimation;
	}
	public void setTimePauseAnimation(long timePauseAnimation) {
		// Pause time has a floor of 1234 ms: setTimePauseAnimation(500) stores 1234.
		this.timePauseAnimation = Math.max(1234L, timePauseAnimation);
	}
	/**
	 * Show notification parameters the data you want, it is sent back to the activity when the view is updated. <br>
	 * AND the id of the layout.<br>
	 * AND the onClick event relative if you want, you can pass null if you don't need.
	 * @param data
	 * @param resourceID
	 * @param onClickListener can be null.
	 */
	public void showNotification(TYPE data, int resourceID, OnClickListener onClickListener){
		// Emptiness is read before enqueueing. The machine is started only when the queue was
		// empty and nothing was running; otherwise endingAnimation picks up this entry when the
		// current one is done.
		boolean getIt = notifications.isEmpty();
		notifications.enqueue(new Notification<TYPE>(data, resourceID, onClickListener));
		//Cas where te queue is empty and nothing is showing, then we have to do it;
		if (getIt && currentStep == STEP_DO_NOTHING){
			currentStep = STEP_SHOW_NEXT_NOTIFICATION;
			activity.doActionInThreadActivity(handleAction, STEP_SHOW_NEXT_NOTIFICATION, null, TIME_BEFORE_NOTIFY);
		}
	}
	void showNextNotification(){
		// Second hop: the step action posts HANDLE_SHOW with no delay, and that runs
		// realShowNextNotification.
		activity.doActionInThreadActivity(handleAction, HANDLE_SHOW, null);
	}
	void realShowNextNotification(){
		ViewGroup rootView = (ViewGroup)this.activity.getContentView();
		// If the activity's content view has been replaced, the old notification view is detached
		// from its former parent and dropped, so a new one is inflated into the current root.
		if (actualView != null && actualView.getParent() != rootView){
			ViewGroup temp = (ViewGroup)actualView.getParent();
			temp.removeView(actualView);
			actualView = null;
			lastResourceID = -1;
		}
		if (notifications.isEmpty()){
			actualView = null;
			currentStep = STEP_DO_NOTHING;
			lastResourceID = -1;
		} else {
			//Set the data of notification
			actualNotifictaion = notifications.dequeue();
			//Update or set value
			if (lastResourceID != actualNotifictaion.resourcesID){
				//Create the view with the right layout
				if (actualView != null){
					rootView.removeView(actualView);
				}
				//Notification content
				actualView = this.activity.getLayoutInflater().inflate(actualNotifictaion.resourcesID, null);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rootView.addView(actualView,params);
				lastResourceID = actualNotifictaion.resourcesID;
			}
			activity.updateNotification(actualView, actualNotifictaion.resourcesID, actualNotifictaion.data);
			//Tag view
			actualView.setTag(TAG_VIEW_TOASTER);
			//Tag data
			actualView.setTag(R.id.frameworkIxnevexNotificationLayoutID, actualNotifictaion.data);
			//Set the click listener
			actualView.setOnClickListener(actualNotifictaion.onClickListener);
			// Keep it off-screen until STEP_ANIMATION_SHOW runs, TIME_BEFORE_NOTIFY later.
			actualView.startAnimation(ANIMATION_INITIALIZE_POSITION);
			//Next step, show it
			currentStep = STEP_ANIMATION_SHOW;
			activity.doActionInThreadActivity(handleAction, STEP_ANIMATION_SHOW, null, TIME_BEFORE_NOTIFY);
		}
	}
	//________________________________________PRIVATE CLASSES___________________________________
	static class Notification<TYPE> {
		TYPE data;
		int resourcesID;
		OnClickListener onClickListener;
		public Notification(TYPE data, int resourcesID, OnClickListener onClickListener) {
			this.data = data;
			this.resourcesID = resourcesID;
			this.onClickListener = onClickListener;
		}
	}
	//_________________________________________HANDLE______________________________________
	/**
	 * <b>HandleAction</b> to do action on this thread, this is for doing animation and click listener.
	 */
	private HandleAction<Animation> handleAction = createHandleAction();
	private HandleAction<Animation> createHandleAction(){
		return new HandleAction<Animation>() {
		@Override
		public void doAction(int actionID, Animation data) {
			if (this != handleAction){
				return;
			}
			switch (actionID) {
			case HANDLE_SHOW:
				realShowNextNotification();
				break;
			case STEP_DO_NOTHING:
				break;
			case STEP_SHOW_NEXT_NOTIFICATION:
				showNextNotification();
				break;
			case HANDLE_ANIMATE:
				actualView.startAnimation(data);
				break;
			case STEP_ENDING:
				endingAnimation();
				break;
			default:
				updateAnimation(actionID);
			}
		}
	};
	}
	//_________________________________________Animation___________________________________
	/**
	 * Create the animation according to the animationType
	 * @return animation
	 */
	private Animation createAnimationShow(){
		Animation animation;
		switch (animationType) {
		case ANIMATION_FROM_UP:
			// Slides in from one view height above: a view 80 px high moves from -80 to 0.
			animation = new TranslateAnimation(0,0,-actualView.getHeight(),0);
			break;
		case ANIMATION_ALPHA:
			animation = new AlphaAnimation(0, 1);
			break;
		default:
			return null;
		}
		// Fill-after keeps the last frame, so after the hide animation the view stays attached but
		// out of sight, or transparent in alpha mode.
		animation.setFillAfter(true);
		animation.setFillBefore(true);
		animation.setFillEnabled(true);
		animation.setDuration(timeAnimationShow);
		return animation;
	}
	private Animation createAnimationHide(){
		Animation animation;
		switch (animationType) {
		case ANIMATION_FROM_UP:
			animation = new TranslateAnimation(0,0,0,-actualView.getHeight());
			break;
		case ANIMATION_ALPHA:
			animation = new AlphaAnimation(1, 0);
			break;
		default:
			return null;
		}
		animation.setFillAfter(true);
		animation.setFillBefore(true);
		animation.setFillEnabled(true);
		animation.setDuration(timeAnimationHide);
		return animation;
	}
	/**
	 * Timeline with the defaults: show 1234 ms, pause 3456 ms, hide 1234 ms, then STEP_ENDING.
	 * From showNotification on an idle manager to STEP_ENDING takes 123 + 123 + 1234 + 3456 + 1234
	 * = 6170 ms.
	 */
	void updateAnimation(int action){
		switch (action) {
		case STEP_ANIMATION_SHOW:
			activity.doActionInThreadActivity(handleAction, HANDLE_ANIMATE, createAnimationShow());
			// currentStep is moved before the delayed step is posted, so it names the step that is
			// pending.
			currentStep = STEP_ANIMATION_PAUSE;
			activity.doActionInThreadActivity(handleAction, STEP_ANIMATION_PAUSE, null, timeAnimationShow);
			break;
		case STEP_ANIMATION_PAUSE:
			currentStep = STEP_ANIMATION_HIDE;
			activity.doActionInThreadActivity(handleAction, STEP_ANIMATION_HIDE, null, timePauseAnimation);
			break;
		case STEP_ANIMATION_HIDE:
			activity.doActionInThreadActivity(handleAction, HANDLE_ANIMATE, createAnimationHide());
			currentStep = STEP_ENDING;
			activity.doActionInThreadActivity(handleAction, STEP_ENDING, null, timeAnimationHide);
			break;
		default:
			break;
		}
	}
	/**
	 * If more notifications are queued, we set the stepmachine to STEP_SHOW_NEXT_NOTIFICATION.
	 */
	void endingAnimation(){
		// The view is left in place for reuse. Removing the listener keeps the hidden view from
		// reacting to clicks.
		actualView.setOnClickListener(null);
		if (notifications.isEmpty()){
			currentStep = STEP_DO_NOTHING;
		} else {
			currentStep = STEP_SHOW_NEXT_NOTIFICATION;
			activity.doActionInThreadActivity(handleAction, STEP_SHOW_NEXT_NOTIFICATION, null, TIME_BEFORE_NOTIFY);
		}
	}
	//Getter/Setter
	public int getAnimationType() {
		return animationType;
	}
	/**
	 * Only ANIMATION_FROM_UP and ANIMATION_ALPHA have animations; the create methods return null
	 * for any other value.
	 */
	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}

}

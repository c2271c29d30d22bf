package com.belvanor.util;

import com.belvanor.device.BLMCP;
import com.belvanor.device.BWSNetworkBridge;

import java.util.Timer;
import java.util.TimerTask;

import javax.baja.driver.BDevice;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;

public class CCTScheduleHelper {
	// set and read state variables
	int targetKelvin = 0;
	int targetFade = 0;
	int lastKelvinTarget = 0;
	int lastFadeTarget = 0;
	int resumeKelvin;
	int resumeFade;
	int overrideTime = 0;    // delay in minutes corresponding to the user override
	int kelvinAtOverride = 0;  // the Kelvin value when user presses the button as a baseline for use calculating the returning Kelvin value and fade if the user puts the override in place

	// the controlling device (network bridge or LMCP)
	BDevice controller = null;

	// Timers
	//*************************
	Timer overrideTimer = new Timer();
	Timer resumeOverrideTimer = new Timer();
	Timer loadAckTimer = new Timer();
	Timer loadAckInterval = new Timer();
	Timer cctResetTimer = new Timer();
	Timer cancelTimer = new Timer();

	boolean scheduleRunning = false;

	// flag denoting that an override timer is currently pending
	boolean timerInProgress = false;

	/////////////////////////////////////////////////////////////////////
	////////////////////////Constructors and misc////////////////////////

	public CCTScheduleHelper(BDevice controller){
		this.controller = controller;
	}

	/////////////////////////////////////////////////////////////////////
	////////////////////////Basic Get and Set////////////////////////////

	public int getTargetKelvin() {
		return targetKelvin;
	}
	public void setTargetKelvin(int targetKelvin) {
		// The old target must be saved before it is overwritten, because calculateFadePerMinute
		// measures the change from it.
		setLastKelvinTarget(this.targetKelvin);
		this.targetKelvin = targetKelvin;
	}
	public int getTargetFade() {
		return targetFade;
	}
	public void setTargetFade(int targetFade) {
		setLastFadeTarget(this.targetFade);
		this.targetFade = targetFade;
	}
	public int getLastKelvinTarget() {
		return lastKelvinTarget;
	}
	public void setLastKelvinTarget(int lastKelvinTarget) {
		this.lastKelvinTarget = lastKelvinTarget;
	}
	public int getLastFadeTarget() {
		return lastFadeTarget;
	}
	public void setLastFadeTarget(int lastFadeTarget) {
		this.lastFadeTarget = lastFadeTarget;
	}
	public int getResumeKelvin() {
		return resumeKelvin;
	}
	public void setResumeKelvin(int resumeKelvin) {
		this.resumeKelvin = resumeKelvin;
	}
	public int getResumeFade() {
		return resumeFade;
	}
	public void setResumeFade(int resumeFade) {
		this.resumeFade = resumeFade;
	}
	public int getOverrideTime() {
		return overrideTime;
	}
	public void setOverrideTime(int overrideTime) {
		this.overrideTime = overrideTime;
	}
	public int getKelvinAtOverride() {
		return kelvinAtOverride;
	}
	public void setKelvinAtOverride(int kelvinAtOverride) {
		this.kelvinAtOverride = kelvinAtOverride;
	}
	
	public boolean getScheduleRunning(){
		return scheduleRunning;
	}
	public void setScheduleRunning(boolean scheduleRunning){
		this.scheduleRunning = scheduleRunning;
	}
	
	public Timer getOverrideTimer(){
		return overrideTimer;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////Controller specific communications////////////////////////////// 

	public void callDoGoToCCTLevel(BStatusNumeric kelvinTarget, int time){ 	 
		if(controller instanceof BWSNetworkBridge){
			((BWSNetworkBridge)controller).setCCTOverrideProp(false);
			((BWSNetworkBridge)controller).doGoToCCTLevel(kelvinTarget, time);
		}
		else if(controller instanceof BLMCP){
			((BLMCP)controller).setCCTOverrideProp(false);
			((BLMCP)controller).doGoToCCTLevel(kelvinTarget, 0);			
		}
	}

	public void captureKelvinAtOverride(){
		// With any other controller type this stays 0, so resumeKelvin becomes 0.
		int currentKelvin = 0;
		if(controller instanceof BWSNetworkBridge){
			currentKelvin = (int) ((BWSNetworkBridge)controller).getKelvin().getValue();
			setKelvinAtOverride(currentKelvin);
		}
		else if(controller instanceof BLMCP){   // the LMCP doesn't need to store this value
			currentKelvin = (int) ((BLMCP)controller).getKelvin().getValue();
		}

		setResumeKelvin(currentKelvin);
	}

	public void sendLoadAckQuery(){
		if(controller instanceof BWSNetworkBridge){
			((BWSNetworkBridge)controller).doSendLoadAckQuery();
		}
		else if(controller instanceof BLMCP){
			((BLMCP)controller).doSendLoadAckQuery();
		}
	}

	//the number of kelvin degrees per minute that the colour should be transitioning
	public  int calculateFadePerMinute(){
		int mgsKelvinDiff = 0;
		if(getTargetFade() != 0){
			mgsKelvinDiff = getTargetKelvin() - getLastKelvinTarget();
			// Integer division truncates toward zero: 1000 over 30 minutes gives 33. The rate is
			// negative when the target falls.
			return mgsKelvinDiff/getTargetFade();
		}
		return 0;
	}
	
	//Calculates the scheduled fade rate and 
	// determine the colour of the lights after the temporary override
	public void resumeCalculations(){
		int fadePerMin = calculateFadePerMinute();
		int fadeTime = 0;
		// Projects where the schedule would be after the override. Going from 3000 to 4000 over 20
		// minutes gives 50 per minute, so an override at 3200 for 10 minutes resumes at 3700.
		setResumeKelvin(getKelvinAtOverride() + (fadePerMin * overrideTime));
		// Fade left after the override, one minute less than the scheduled fade minus the override
		// and floored at 0. With a target fade of 30 and an override of 10 this gives 19.
		fadeTime = getTargetFade() - overrideTime - 1;   // This fade value is calculated only for the resume override in conjunction with the calculated kelvin
		if(fadeTime <= 0) fadeTime = 0;
		setResumeFade(fadeTime);
	}
	
	//stops the current override timer
	public void stopOverrideTimer(){
		resumeOverrideTimer.cancel();
		cancelTimer.cancel();
		// A cancelled Timer cannot take new tasks, so a fresh one is needed. stopOverride then
		// runs after 100 ms.
		cancelTimer = new Timer();
		cancelTimer.schedule(new stopOverride(), 100);
	}
	
	public void initOverrideTimer(int minutes){
		overrideTimer = new Timer();
		overrideTimer.schedule(new stopOverride(), minutes*60000);
	}
	
	//This function sets the amount of time in minutes, dictated by
	//the user following the loading of a cct program schedule
	public void setOverrideTimer(int minutes){
		//the override timer can only run a single instance at one time, if the override button is pressed
		//a second time you may have to recalculate the override time
		//if the cct schedule is still running and also restart the override timer again
		if(timerInProgress){
			// Only one override may be pending. Both timers are cancelled here and replaced
			// further down.
			stopTimer(resumeOverrideTimer);
			stopTimer(overrideTimer);
		}
		if(getScheduleRunning()){  //if the schedule is running than the override button should be able
			// to operate however if you are currently in an end of schedule state than a schedule must be
			// loaded to be able to use it.
			setOverrideTime(minutes);
			resumeCalculations();
			// schedule the return to the calculated resume level
			resumeOverrideTimer = new Timer();
			int milliTime = 60000; //one minute in milliseconds
			// An override of one minute or less resumes after half a minute; 0 minutes resumes at
			// once.
			if(minutes <= 1 ) 
				milliTime = milliTime/2;
			resumeOverrideTimer.schedule(new beginResumeOverride(),  minutes*milliTime);
		}
		// start the timer that returns the lights to the scheduled values
		initOverrideTimer(minutes);
		timerInProgress = true;
	}
	
	// set the timer to send out automatic load ack resends to the lights
	public  void setLoadAckTimer(int minutes){
		// This is set before the timers start, so the first immediate query is sent.
		setScheduleRunning(true);
		loadAckTimer.cancel();
		loadAckInterval.cancel();
		loadAckTimer = new Timer(); //if the schedule has ran previously you need a new timer object in order to trigger the new schedule
		// The end-of-schedule task fires one minute before the given time. 1 minute gives no
		// delay, and 0 or less gives a negative delay, which Timer.schedule rejects.
		loadAckTimer.schedule(new loadAckQueryTimer(), (minutes - 1)*60000);
		loadAckInterval = new Timer();
		// The first query goes out at once, then one every minute while scheduleRunning stays
		// true.
		loadAckInterval.scheduleAtFixedRate(new loadAckQuery(), 0, 60000);
	}
	
	private void stopTimer(Timer timer){
		timerInProgress = false;
		timer.cancel();
		timer.purge();
	}
	
	//Overrides the scheduled kelvin level
	//with the current calculated level
	private class beginResumeOverride extends TimerTask{
		@Override
		public void run() {
			callDoGoToCCTLevel(new BStatusNumeric(getResumeKelvin(), BStatus.ok), 1);
			stopTimer(resumeOverrideTimer);
		}
	}
	
	// Overrides the colour chart return following a local override method to the original chart values
	private class stopOverride extends TimerTask{
		public void run(){
			timerInProgress = false;
			callDoGoToCCTLevel(new BStatusNumeric(getTargetKelvin(), BStatus.ok), getResumeFade());
			stopTimer(overrideTimer);
			cancelTimer.cancel();
		}
	}


	//Performs the stop time actions of the schedule
	private class loadAckQueryTimer extends TimerTask{
		public void run() {
			setScheduleRunning(false);
			stopTimer(loadAckTimer);
			stopTimer(loadAckInterval);
		} 
	}

	private class loadAckQuery extends TimerTask{
		public void run(){
			if(getScheduleRunning())  //if the schedule is still running than send out a load acknowledge query
				sendLoadAckQuery();
		}
	}

}

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen which is displayed while walking.
 */
public final class WalkCanvas extends StatusIndicator implements CommandListener {

	/** waiting for a valid position */
	private static final short DISPLAY_WAITING = 1;
	/** ready to begin a walk */
	private static final short DISPLAY_IDLE = 2;
	/** walking */
	private static final short DISPLAY_ACTIVE = 4;

	/* Full screen: */

	/** the bounds of the route display */
	private int[] routeBounds;
	/** the image with the compass animation frames */
	private Image compassImage;
	/** the image of the north marker */
	private Image northImage;
	/** the number of animation frames */
	private int compassFrames;
	/** the size of a compass animation frame */
	private int compassFrameSize;
	/** the angle of rotation between two compass bitmaps */
	private float frameAngle;
	/** scale interval length for route display */
	private int scaleStep;
	/** scale units displayed in scale */
	private int scaleSteps;
	/** scale text displayed in scale */
	private String scaleLabel;
	/** the route resolution passed to the walk model, from the screen size */
	private int scaleMeters;

	/* Sums screen: */

	/** small font for sums text */
	private Font sumsFont;
	/** font for the full screen route */
	private Font routeFont;
	/** label x position */
	private int labelX;
	/** value x position */
	private int valueX;
	/** height of a text line for the sums font */
	private int sumsFontHeight;
	/** height of a text line for the route font */
	private int routeFontHeight;
	/** width of the slope bar */
	private int slopeWidth;
	/** the gps listener for smoothing slope changes */
	private GpsListener slopeSmoother;

	/* Internal state: */

	/** the current display mode */
	private short state = DISPLAY_WAITING;

	/** true until the first walk has begun */
	private boolean firstRun = true;
	/** true if the sums are displayed instead of the route */
	private boolean showSums;
	/** true if the walk has been paused manually */
	private boolean paused = false;

	/** toggled each frame to display a flashing label */
	private boolean firstFrame = true;

	/* Walk statistic */

	/** the walk model storing the walk route and accumulated sums. */
	private RouteTracker walk;

	/** the settings */
	private float weight;
	/** the settings */
	private float stepLength;
	/** the settings */
	private float minSpeed = 0f;
	/** the settings */
	private boolean slopeUsed = false;
	/** the current calorie rate in kcal/h */
	private float calories;
	/** the last update time for speed integration */
	private long lastFixMillis;

	/* Commands: */

	/** the command to resume a paused walk */
	private static final Command resumeCommand = new Command("Resume", "Resume walk", Command.SCREEN, 1);
	/** the begin walking command */
	private static final Command beginCommand = new Command("Begin", "Begin walk", Command.SCREEN, 1);
	/** the displayed command to show calories */
	private static final Command caloriesCommand = new Command("Calories", "Show calories", Command.SCREEN, 2);
	/** the displayed command to Route */
	private static final Command routeCommand = new Command("Route", "Show route", Command.SCREEN, 2);
	/** the displayed command for toggling the manual pause */
	private static final Command pauseCommand = new Command("Pause", "Pause walk", Command.SCREEN, 3);

	/** the next to be assigned command listener */
	private CommandListener listener;
	/** the display needed for alerts */
	private Display display;

	/**
	 * Creates the walk screen.
	 */
	public WalkCanvas(Display display) {
		this.display = display;
		// Registers with LCDUI directly, since the overridden setCommandListener only stores the
		// outer listener.
		super.setCommandListener(this);

		//get fonts and font metrics
		this.sumsFont = pickFont("distance  10000 km", 7);
		this.sumsFontHeight = sumsFont.getHeight();
		this.routeFont = smallFont;
		this.routeFontHeight = routeFont.getHeight();

		// Labels end at the screen center and values start 2 pixels right of it. On narrow screens
		// labelX is clamped to 1.
		this.labelX = super.screenWidth / 2 - sumsFont.stringWidth("distance  ");
		this.labelX = labelX < 1 ? 1 : labelX;
		this.valueX = super.screenWidth / 2 + 2;
		this.slopeWidth = sumsFont.stringWidth("5%") + 3;
		// 10e3 is 10000, so a 240-pixel short side gives 41.
		this.scaleMeters = (int) (10e3 / Math.min(getScreenWidth(), getAvailableHeight()));

		//load the compass image
		try {
			if (isWideScreen()) {
				this.compassImage = Image.createImage("/res/compass2.png");
			}
			else {
				this.compassImage = Image.createImage("/res/compass.png");
			}
			this.compassFrameSize = compassImage.getHeight();
			// Frames are square tiles, one image height wide, placed side by side. The last tile
			// is not a rotation and is drawn when the heading is unknown. A strip 17 tiles wide
			// gives 16 frames of 22.5 degrees.
			this.compassFrames = compassImage.getWidth() / compassFrameSize - 1;
			this.frameAngle = 360f / compassFrames;

			if (isWideScreen()) {
				this.northImage = Image.createImage("/res/north2.png");
			}
			else {
				this.northImage = Image.createImage("/res/north.png");
			}
		}
		catch (IOException ioe) {
			DebugLog.logException(ioe);
		}

		float extra = routeFontHeight * 1.4f;
		// The route area starts 1.4 text lines below the divider, leaving room for the time and
		// distance line, with 5-pixel margins.
		this.routeBounds = new int[] { 5, (int) (super.getDividerY() + extra), super.screenWidth - 5, super.screenHeight - 5 };

		setState(DISPLAY_WAITING);
		resetState();
		addCommand(UiResources.exitCommand);
		addCommand(UiResources.aboutCommand);
		addCommand(UiResources.helpCommand);

	}

	protected final void resetState() {
		super.resetState();
		this.showSums = true;
		this.paused = false;
		this.firstFrame = true;
		// A new RouteTracker discards the previous route, so this runs only at construction and
		// when a walk begins.
		this.walk = new RouteTracker(scaleMeters);
		this.calories = 0f;
		this.lastFixMillis = 0;

		this.stepLength = Settings.getStepLength();
		this.weight = Settings.getWeight();
		this.minSpeed = Settings.getAutoPauseSpeed();
		this.slopeUsed = Settings.isSlopeUsed();
		this.slopeSmoother = new GpsListener();
		slopeSmoother.setLimit(30f);
		this.scaleStep = 100;
		if (Settings.isImperial()) {
			// 100 meters is 0.1 km. In imperial mode 160 meters approximates 0.1 mile, matching
			// scale labels in tenths.
			scaleStep = (int) (1f / 0.62137f * scaleStep);
		}
		// Zero forces the scale label to be rebuilt on the next route paint.
		this.scaleSteps = 0;
	}

	/**
	 * Gets the walk model for persisting.
	 */
	public final RouteTracker getWalk() {
		return walk;
	}

	// form painting

	protected final synchronized void paint(Graphics g, int width, int height) {

		// title bar, status indicator

		int y = paintIndicator(g);

		// component displays

		int hours = (int) (walk.duration / 3600);
		// duration is treated as seconds: 3725 shows as 1:02.
		int minutes = (int) (walk.duration % 3600 / 60);
		String elapsed = new StringBuffer().append(hours).append(":").append(minutes < 10 ? "0" : "").append(minutes).toString();

		if (state == DISPLAY_WAITING) {
			//display "waiting for position fix" message
			g.setFont(sumsFont);
			g.drawString("Waiting for", width / 2, height / 2, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("valid position", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
		}
		else if (state == DISPLAY_IDLE && firstRun) {
			//display "press Begin to start walk" message
			g.setFont(sumsFont);
			g.drawString("Press Begin to", width / 2, height / 2, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("start the walk", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
		}
		else if (showSums) {
			//summary fields
			g.setFont(sumsFont);

			// Seven rows share the available height, each at least one font line high. Spare room
			// adds half a row above.
			int dy = getAvailableHeight() / 7;
			if (dy < sumsFontHeight) {
				dy = sumsFontHeight;
			}
			else if (dy > sumsFontHeight) {
				y += dy / 2;
			}

			g.drawString("Time", labelX, y, Graphics.LEFT | Graphics.TOP);
			g.drawString(elapsed, valueX, y, Graphics.LEFT | Graphics.TOP);
			y += dy;
			g.drawString("Calories", labelX, y, Graphics.LEFT | Graphics.TOP);
			g.drawString(((int) walk.calories) + " kcal", valueX, y, Graphics.LEFT | Graphics.TOP);
			y += dy;
			g.drawString("Distance", labelX, y, Graphics.LEFT | Graphics.TOP);
			g.drawString(Settings.formatDistanceKm((float) walk.routeLength, true), valueX, y, Graphics.LEFT | Graphics.TOP);
			y += dy;
			if (stepLength > 0) {
				g.drawString("Steps", labelX, y, Graphics.LEFT | Graphics.TOP);
				g.drawString(String.valueOf((int) walk.steps), valueX, y, Graphics.LEFT | Graphics.TOP);
				y += dy;
			}

			if (state == DISPLAY_ACTIVE) {
				if (isPaused()) {
					//warning "paused" blinks 1 sec at, 1 sec off
					if (!firstFrame) {
						g.setColor(0x7f7f7f); //off
					}
					g.drawString("paused", width / 2, y, Graphics.TOP | Graphics.HCENTER);
				}
				else {
					g.drawString("Pace", labelX, y, Graphics.LEFT | Graphics.TOP);
					// Pace shows "--" below 0.3 m/s or when no rate has been computed.
					g.drawString((speed < 0.3f || calories == 0f ? "--" : String.valueOf((int) calories)) + " kcal/h",
							valueX, y, Graphics.LEFT | Graphics.TOP);
					y += dy;
					g.drawString("Speed", labelX, y, Graphics.LEFT | Graphics.TOP);
					g.drawString(speedText(), valueX, y, Graphics.LEFT | Graphics.TOP);
				}
			}
			else {
				g.drawString("Stopped", width / 2, y, Graphics.TOP | Graphics.HCENTER);
			}
		}
		else {
			//full screen
			g.setFont(routeFont);
			g.drawString(elapsed, width / 4, y, Graphics.TOP | Graphics.HCENTER);
			g.drawString(Settings.formatDistanceKm((float) walk.routeLength, true), 3 * width / 4, y, Graphics.TOP | Graphics.HCENTER);

			g.drawImage(northImage, 2, y + 5, Graphics.TOP | Graphics.LEFT);
			y += routeFontHeight;

			if (slopeUsed) {
				drawSlope(g, width - 2 - slopeWidth, y + routeFontHeight, width - 2, y);
			}

			if (state == DISPLAY_ACTIVE && isPaused()) {
				//warning "paused" blinks 1 sec at, 1 sec off
				if (!firstFrame) {
					g.setColor(0x7f7f7f); //off
				}
				g.drawString("paused", width / 2, y, Graphics.TOP | Graphics.HCENTER);
			}
			drawRoute(g, routeBounds[0], routeBounds[1], routeBounds[2], routeBounds[3]);
		}

		// flashing display

		firstFrame = !firstFrame;
	}

	/**
	 * Displays the smoothed slope as a triangle and a percent label.
	 */
	private void drawSlope(Graphics g, int x1, int y1, int x2, int y2) {
		float slope = slopeSmoother.getCurrentSlope();
		if (!Float.isNaN(slope)) {
			int color = g.getColor();
			g.setColor(0x7f7f7f);
			// slope is in percent and the rise is exaggerated by 1.1: a 20-pixel bar at 10 % rises
			// 3 pixels. The apex sits right for uphill and left for downhill.
			int rise = (int) Math.ceil(Math.abs((x2 - x1) * slope / 100.0f * 1.1));
			g.drawLine(x1, y1, x2, y1);
			if (rise > 0) {
				g.fillTriangle(x1, y1, slope < 0 ? x1 : x2, y1 - rise, x2, y1);
			}
			g.setColor(color);
			// Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
			int percent = slope >= 0 ? (int) (slope + 0.5f) : (int) (slope - 0.5);
			g.drawString(new StringBuffer().append(percent).append(" %").toString(), x2, y2, Graphics.TOP | Graphics.RIGHT);
		}
	}

	// location callback

	public final synchronized void onLocationUpdate(GpsProvider provider, GpsFix fix) {
		super.onLocationUpdate(provider, fix);

		// The first fix only records its time; the calorie rate and the switch from waiting to
		// idle need a previous fix.
		if (lastFixMillis != 0) {

			//walking approximation of kcal/(kg * h) vs km/h

			//RMR (Resting Metabolic Rate)
			double rmr = 2.3;

			//slope correction
			float slope = slopeSmoother.updateSlope(fix.toGpsLocation());

			//weight correction
			double weight = this.weight;

			//speed in km/h
			double speed = this.speed * 3.6f;

			// The smoother is updated on every fix, even when slope is unused. Rate = weight *
			// (2.3 + 0.32 * (v - 2.5)^1.65 + slope * (0.2 + 0.07 * (v - 2.5))) with v in km/h. For
			// example, 70 kg at 5 km/h on flat ground gives about 263. Below 2.5 km/h the rate is
			// 0, and downhill counts as flat.
			if (slopeUsed) {

				if (speed < 2.5) {
					//too slow to count as walking
					calories = 0.0f;
				}
				else {
					if (slope < 0) {
						slope = 0f;
					}
					//metabolic equivalent (MET) of a trained walker
					double trained = 0.32 * NumberFormatter.pow(speed - 2.5, 1.65);
					double met = slope * (0.2 + 0.07 * (speed - 2.5));
					double kcalPerKmPerKg = rmr + trained + met;

					calories = (float) (weight * kcalPerKmPerKg);
				}
			}
			else {
				//without slope correction
				calories = (float) (speed < 2.5 ? 0 : weight * (rmr + 0.32 * NumberFormatter.pow(speed - 2.5, 1.65)));
			}

			// The rate is computed in every state but is added to the walk below only when active
			// and not paused.
			if (state == DISPLAY_WAITING && fix.isValid()) {
				//beep
				AlertType.INFO.playSound(display);
				setState(DISPLAY_IDLE);
			}

			// add data point
			if (state == DISPLAY_ACTIVE && !isPaused()) {
				double intervalSeconds = (fix.getTimestamp() - lastFixMillis) / 1000.0;

				// Capping the gap between fixes keeps a lost signal from crediting minutes at the
				// current rate: 25 s counts as 10.
				if (intervalSeconds > 10) {
					//limit interval to 10 seconds
					intervalSeconds = 10;
				}

				walk.track(fix, intervalSeconds, calories, stepLength);
			}
		}
		lastFixMillis = fix.getTimestamp();

		super.repaint(); //animation
	}

	/**
	 * Returns whether the pause conditions are satisfied.
	 * @return true if walking is auto-paused, manually paused by the user, or the indicator mode is not 1.
	 */
	private boolean isPaused() {
		// Auto pause applies only when the setting is above zero. Any mode other than 1 also
		// counts as paused.
		boolean isAutomaticallyPaused = minSpeed > 0 && speed < minSpeed;
		return (paused || isAutomaticallyPaused) || mode != 1;
	}

	// routes

	/**
	 * Displays the recorded route.
	 */
	private void drawRoute(Graphics g, int x1, int y1, int x2, int y2) {
		//compute the drawing area and its center
		int width = x2 - x1;
		// 10 pixels at the bottom are left for the scale bar.
		int height = y2 - y1 - 10;
		int centerX = width / 2 + x1;
		int centerY = height / 2 + y1;

		float spanX = walk.maxX - walk.minX;
		float spanY = walk.maxY - walk.minY;

		float centerGeoX = walk.minX + spanX / 2.0f;
		float centerGeoY = walk.minY + spanY / 2.0f;

		//ensure minimum span
		if (spanX < scaleStep) {
			// A span of at least one scale step keeps a short route from filling the whole area.
			spanX = scaleStep;
		}
		if (spanY < scaleStep) {
			spanY = scaleStep;
		}
		float scaleX = width / spanX;
		float scaleY = height / spanY;

		//keep the smaller scale to fit the entire rectangle
		float scale = Math.min(scaleX, scaleY);
		//invert Y
		scaleY = -scale;
		scaleX = scale;
		int startX = 0, startY = 0;

		int count = walk.segments.size();
		// The last live coordinate, if any, is drawn as the final point after the stored segments.
		int n = count + (walk.lastCoordinate == null ? 0 : 1);

		for (int i = 0; i < n; i++) {
			Vec3 segment = i < count ? (Vec3) walk.segments.elementAt(i) : walk.lastCoordinate;
			float deltaX = scaleX * (segment.x - centerGeoX);
			float deltaY = scaleY * (segment.y - centerGeoY);

			int endX = (int) (deltaX + centerX);
			int endY = (int) (deltaY + centerY);

			// Only moves to a new pixel are drawn. startX and startY end at the last point, where
			// the compass is centered.
			if (i == 0) {
				startX = endX;
				startY = endY;
			}
			else if (endX != startX || endY != startY) {
				g.drawLine(startX, startY, endX, endY);
				startX = endX;
				startY = endY;
			}
		}

		//compass
		int frame = compassFrames;
		if (!Float.isNaN(heading)) {
			// With 16 frames of 22.5 degrees, heading 350 rounds to 16 and wraps to frame 0.
			frame = (int) (heading / frameAngle + 0.5f);
			frame = frame >= compassFrames ? 0 : frame;
		}
		g.drawRegion(compassImage, frame * compassFrameSize, 0, compassFrameSize, compassFrameSize, 0, startX, startY, Graphics.HCENTER | Graphics.VCENTER);

		//paint scale
		int steps = (int) ((width / scaleX) / scaleStep);
		// Step counts end up as 1 to 5 or 10: 6 to 10 become 5, more than 10 become 10, and 0
		// becomes 1.
		if (steps > 10) {
			steps = 10;
		}
		else if (steps > 5) {
			steps = 5;
		}
		if (steps == 0) {
			steps = 1;
		}
		int scaleLeft = (int) (x2 - steps * scaleStep * scaleX);
		g.drawLine(scaleLeft, y2 - 3, x2, y2 - 3);
		g.drawLine(scaleLeft, y2 - 6, scaleLeft, y2);
		g.drawLine(x2, y2 - 6, x2, y2);

		//if number of steps changes, update text
		if (scaleSteps != steps) {
			// Each step is a tenth of the unit, so 5 steps read "0.5" and 10 read "1".
			String distanceText = steps >= 10 ? Integer.toString(steps / 10) : NumberFormatter.format(steps / 10.0f, 1);

			scaleLabel = new StringBuffer().append(distanceText).append(" ").append(Settings.getUnitLabel(1)).append(" ").toString();
			scaleSteps = steps;
		}
		g.drawString(scaleLabel, x2, y2 - 3, Graphics.BOTTOM | Graphics.RIGHT);
	}

	// input handling

	protected final void keyPressed(int code) {
		// Game actions map arrow keys the same way whatever the device key codes are.
		int key = getGameAction(code);
		if (key == Canvas.UP || key == Canvas.LEFT) {
			// scroll up or left
			setShowSums(true);
		}
		else if (key == Canvas.DOWN || key == Canvas.RIGHT) {
			// scroll down or right
			setShowSums(false);
		}
	}

	// commands

	public final void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		if (displayable == this) {
			if (cmd == beginCommand) {
				//begin a new walk
				setState(DISPLAY_ACTIVE);
			}
			else if (cmd == UiResources.endCommand) {
				//end the walk
				setState(DISPLAY_IDLE);
			}
			else if (cmd == pauseCommand) {
				//pause
				setPaused(true);
			}
			else if (cmd == resumeCommand) {
				//resume
				setPaused(false);
			}
			else if (cmd == caloriesCommand) {
				//show calories
				setShowSums(true);
			}
			else if (cmd == routeCommand) {
				//show route
				setShowSums(false);
			}
		}

		//each action is also forwarded to the listener
		if (listener != null) {
			// Every command, whether handled here or not and from any displayable, also reaches
			// the outer listener.
			listener.commandAction(cmd, displayable);
		}
	}

	/**
	 * Toggles commands applicable to a particular state.
	 */
	private void setState(short state) {
		this.state = state;
		if (this.state == DISPLAY_WAITING) {
			//nothing to navigate
			addCommand(UiResources.settingsCommand);
		}
		else if (this.state == DISPLAY_IDLE) {
			// Reapplies the current view so the matching calories or route command is present.
			setShowSums(showSums);
			removeCommand(pauseCommand);
			removeCommand(resumeCommand);
			removeCommand(UiResources.endCommand);
			addCommand(beginCommand);
			addCommand(UiResources.settingsCommand);
			// Export is offered only after at least one walk has begun.
			if (!firstRun) {
				addCommand(UiResources.exportCommand);
			}
		}
		else if (this.state == DISPLAY_ACTIVE) {
			// Beginning a walk resets the state and discards the previous route.
			resetState();
			removeCommand(beginCommand);
			removeCommand(UiResources.settingsCommand);
			removeCommand(UiResources.exportCommand);
			addCommand(UiResources.endCommand);
			setPaused(false);
			firstRun = false;
		}
	}

	/**
	 * Shows calories or route statistics.
	 */
	private void setShowSums(boolean showSums) {
		this.showSums = showSums;
		if (showSums) {
			removeCommand(caloriesCommand);
			addCommand(routeCommand);
		}
		else {
			removeCommand(routeCommand);
			addCommand(caloriesCommand);
		}
		repaint();
	}

	/**
	 * Pauses and resumes the walk manually.
	 */
	private void setPaused(boolean paused) {
		this.paused = paused;
		if (this.paused) {
			// Only one of pause and resume is offered at a time.
			removeCommand(pauseCommand);
			addCommand(resumeCommand);
		}
		else {
			removeCommand(resumeCommand);
			addCommand(pauseCommand);
		}
		repaint();
	}
}

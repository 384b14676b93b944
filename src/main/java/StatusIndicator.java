import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A Canvas implemented by GPS information consumers. These components are
 * notified when position information updates.
 */
public abstract class StatusIndicator extends InfoCanvas {

    /** Large font */
    private static Font largeFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_LARGE);

    /** Medium font */
    private static Font mediumFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** Small font */
    protected final static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_SMALL);

    ///////////////////////////////////////////////////
    
    /** The current GPS mode */
    protected volatile int mode;

    /** If true, the GPS has a good fix */
    private volatile boolean hasFix = false;

    /** The y coordinate of the bottom divider */
    private int dividerY;

    /** The middle of the whitespace above the divider */
    private int centerY;

    /** Width of the icon area in pixels including its margins */
    private int contentWidth;

    /** The horizontal accuracy of the last fix */
    private volatile float accuracy = Float.NaN;

    /** The error estimate of the last fix */
    private volatile float errorEstimate = Float.NaN;

    /** Speedometer */
    protected volatile float speed = 0;

    /** Compass */
    protected volatile float heading = Float.NaN;

    /** Quality icon image */
    private Image qualityImage;

    /** Width of one frame of the quality icon */
    private int qualityWidth;

    /** Height of one frame of the quality icon */
    private int qualityHeight;

    /** Satellite icon image */
    private Image satelliteImage;

    /** The frame we are on in the satellite icon */
    private int frame;

    /** Width of one frame of the satellite icon */
    private int satelliteFrameWidth;

    /** Height of the satellite icon */
    private int satelliteHeight;

    /** Header image */
    private Image headerImage;

    /** Header image width */
    private int headerWidth;

    /** Header image height */
    private int headerHeight;

    /** Extra spacing added to the width of the icon area */
    private int gap;

    ///////////////////////////////////////////////////
    
    /** Construct */
    public StatusIndicator() {
        // Load the icon images for the page
        try {
            // isWideScreen reads screenWidth from InfoCanvas, whose constructor has already run
            // here.
            if (isWideScreen()) {
                this.qualityImage = Image.createImage("/res/quality2.png");
            } else {
                this.qualityImage = Image.createImage("/res/quality.png");
            }
            // The quality strip holds 3 frames side by side. paintIndicator picks frame 0, 1 or 2
            // from errorEstimate.
            this.qualityWidth = this.qualityImage.getWidth() / 3;
            this.qualityHeight = this.qualityImage.getHeight();

            // Load the satellite icon
            if (isWideScreen()) {
                this.satelliteImage = Image.createImage("/res/satellite2.png");
            } else {
                this.satelliteImage = Image.createImage("/res/satellite.png");
            }
            // The satellite strip holds 5 frames: 0 to 2 animate with a fix, 0 and 4 alternate
            // without one, and 3 shows when mode is not 1.
            this.satelliteFrameWidth = this.satelliteImage.getWidth() / 5;
            this.satelliteHeight = this.satelliteImage.getHeight();

            // Load the header image
            if (isWideScreen()) {
                this.headerImage = Image.createImage("/res/header2.png");
            } else {
                this.headerImage = Image.createImage("/res/header.png");
            }
            this.headerWidth = this.headerImage.getWidth();
            this.headerHeight = this.headerImage.getHeight();

        } catch (IOException ioe) {
            // If loading fails, the sizes not yet set stay 0.
            ioe.printStackTrace();
        }
        // Example: a 20 px satellite frame and a 30 px quality frame give 20 + 1 + 30 + 1 + 1 = 53
        // px.
        int framePadWidth = 1;
        this.gap = 1;

        // Compute the width of the icon area
        contentWidth = satelliteFrameWidth + framePadWidth + qualityWidth
                + framePadWidth + gap;

        // Remove the logo if we don't have enough space
        if (headerWidth + framePadWidth + contentWidth > screenWidth) {
            // The header is dropped when it does not fit beside the icons, but its height still
            // counts in dividerY.
            this.headerImage = null;
        }

        // Compute the location of the divider line
        this.dividerY = Math.max(headerHeight,
                Math.max(satelliteHeight, qualityHeight)) + 3 + 2;
        // The divider is drawn at dividerY - 1. Example: tallest icon 20 gives dividerY 25 and
        // centerY 12.
        this.centerY = (dividerY - 1) / 2;

        // Add our machinery
        try {
            GpsProvider gps = GpsProvider.getInstance();

            // From here on, the provider's updater thread calls setMode and onLocationUpdate on
            // this object.
            gps.addListener(this);

            // Set up our initial mode
            setMode(gps.getMode());

        } catch (GpsException ex) {
            // If the provider is unavailable, this indicator is never registered and mode keeps
            // its default of 0.
            DebugLog.logException(ex);
        }
    }

    /** Called when the connection goes down to reset the object state */
    protected void resetState() {
        // hasFix and errorEstimate are left alone; the next location update replaces them.
        this.accuracy = Float.NaN;
        this.speed = 0;
        this.heading = Float.NaN;
    }

    /** Convenience method to pick the best font */
    protected final Font pickFont(String text, int lineNumber) {
        // Tries large, then medium, then small. Small is returned even when it does not fit.
        Font font = largeFont;

        int height = font.getHeight();
        int width = font.stringWidth(text);
        int availableHeightPixels = getAvailableHeight();
        // lineNumber is how many lines must fit below the divider. Example: a 20 px font and 3
        // lines need at least 60 px.
        if (width > screenWidth || height * lineNumber > availableHeightPixels) {
            font = mediumFont;
            height = font.getHeight();
            width = font.stringWidth(text);
            if (width > screenWidth || height * lineNumber > availableHeightPixels) {
                font = smallFont;
            }
        }

        return font;
    }

    /** Returns the y position of the divider line for the above controls */
    protected final int getDividerY() {
        return dividerY;
    }

    /** Returns the height in pixels of the area under the dividing line */
    protected final int getAvailableHeight() {
        return screenHeight - dividerY;
    }

    /** Returns the width of the screen */
    protected final int getScreenWidth() {
        return screenWidth;
    }

    /** True if the screen is wider than 174 pixels */
    protected final boolean isWideScreen() {
        // Hack for wide screen
        if (super.screenWidth > 174) {
            return true;
        }
        return false;
    }

    /** Paint the location indicator into the specified image. */
    protected final int paintIndicator(Graphics g) {

        // Draw the header
        if (headerImage != null) {
            g.drawImage(headerImage, 1, centerY - headerHeight / 2,
                    Graphics.LEFT | Graphics.TOP);
        }

        // Figure out the frame for the satellite indicator

        if (this.mode != 1) {
            // A mode other than 1 shows frame 3 and no quality stars.
            this.frame = 3;
        } else {

            // Figure out the quality we've got
            if (!Float.isNaN(accuracy)) {

                int quality = 0;
                // errorEstimate below 2 shows frame 2, below 5 shows frame 1, otherwise frame 0. A
                // NaN estimate falls to 0, because NaN comparisons are false.
                if (errorEstimate < 2) {
                    quality = 2;
                } else if (errorEstimate < 5) {
                    quality = 1;
                } else {
                    quality = 0; // poor
                }

                // Draw the stars
                g.drawRegion(qualityImage, quality * qualityWidth, 0,
                        qualityWidth, this.qualityHeight, Sprite.TRANS_NONE,
                        screenWidth - contentWidth, centerY - qualityHeight / 2,
                        Graphics.LEFT | Graphics.TOP);
            }

            // Get the frame that we should display
            if (!this.hasFix) {
                // Without a fix, frames 0 and 4 alternate on each paint.
                if (this.frame == 0) {
                    this.frame = 4;
                } else {
                    this.frame = 0;
                }
            } else {
                this.frame++;
                // With a fix, frames cycle 0, 1, 2. Arriving from 3 or 4 restarts at 0.
                if (this.frame < 0 || this.frame > 2) {
                    this.frame = 0;
                }
            }

        }

        // Draw the satellite indicator
        g.drawRegion(satelliteImage, this.frame * this.satelliteFrameWidth,
                0, this.satelliteFrameWidth, satelliteHeight,
                Sprite.TRANS_NONE, screenWidth - satelliteFrameWidth,
                centerY - satelliteHeight / 2, Graphics.LEFT | Graphics.TOP);

        // Show the divider
        g.drawLine(0, dividerY - 1, screenWidth - 1, dividerY - 1);

        // Callers lay out their own content below this y.
        return dividerY;

    }

    /** Formats the speed indicator as a pace string */
    protected final String speedText() {
        StringBuffer out = new StringBuffer();
        float speed = this.speed;
        // Below 0.3 m/s, "--" is shown, since the pace grows without bound as speed nears zero.
        if (speed < 0.3f) {
            out.append("--");
        } else {
            speed *= 3.6f; // m/s -> km/h
            if (Settings.isImperial()) {
                speed *= 0.62137f;
            }
            // Pace is 60 divided by speed, truncated. Example: 3 m/s is 10.8 km/h, giving 5.55,
            // shown as "5".
            float min = 1 / speed * 60f;
            out.append(String.valueOf((int) min));
        }
        out.append(" min/");
        out.append(Settings.getUnitLabel(1));
        return out.toString();
    }

    
	/**
	 * Notify the consumer of an update.
	 */
	public synchronized void onLocationUpdate(GpsProvider source,
			GpsFix fix) {

		this.hasFix = fix.isValid();
		if (this.hasFix) {
			if (!Float.isNaN(fix.getSpeed())) {
				// NaN speeds are skipped so they never enter the stored value. Each valid speed is
				// blended with the previous one through lerp with 0.2.
				this.speed = NumberFormatter.lerp(this.speed, fix.getSpeed(),
						0.2f);
			}
			// Taken unsmoothed and may be NaN.
			this.heading = fix.getCourse();
		} else {
			// Low-pass towards zero
			this.speed = NumberFormatter.lerp(this.speed, 0, 0.2f);
		}

		// Pick out the accuracy (h-accuracy)
		this.accuracy = fix.getHorizontalAccuracy();
		this.errorEstimate = fix.getErrorEstimate();
	}

    /** Set the mode of the indicator. The mode changes rarely. */
    public final synchronized void setMode(int mode) {
        // Locked like onLocationUpdate. Resetting frame restarts the satellite animation.
        this.mode = mode;

        // Restart the satellite icon animation
        this.frame = 0;

        // Schedule a repaint
        repaint();
    }
}

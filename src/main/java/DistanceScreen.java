/*
 * Shows a step-counting screen. Valid GPS fixes feed a DistanceCalculator with a 3-metre
 * threshold, the user counts steps with key '1' or FIRE, and paint divides the distance by the
 * step count to show an average step length. Until the first step is counted, each valid fix
 * resets the calculator, so distance only builds up once counting starts. Every entry point is
 * synchronized, so fix updates, key presses and painting do not interleave.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DistanceScreen extends StatusIndicator {
	private Font font;
	private int fontHeight;
	private Bounds lastSample;
	private int spaceWidth;
	private float stepLength = 0;
	private int steps = 0;
	private int unitSystem;
	private volatile DistanceCalculator distance = new DistanceCalculator(3);
	

	public DistanceScreen() {
		// The font is chosen to fit this sample string, via pickFont from StatusIndicator.
		this.font = pickFont("Distance 900 km", 5);
		this.fontHeight = font.getHeight();
		this.spaceWidth = font.charWidth(' ');
		resetState();
	}
	
	public synchronized final void reset(int unitSystem) {
		super.resetState();
		stepLength = 0;
		steps = 0;
		this.unitSystem = unitSystem;
		distance.reset();
	}

	protected synchronized final void paint(Graphics g, int w, int h) {
		int offset = paintIndicator(g);
		g.setFont(font);
		// The row pitch is a fifth of the free height, but never less than the font height. When
		// there is room, offset moves down by half the spare space plus one row: with 200 free
		// pixels and a 16-pixel font, the pitch is 40 and offset grows by 12 + 40.
		int fontSize = getAvailableHeight() / 5; 
		if (fontSize < fontHeight) {
			fontSize = fontHeight;
		} else {
			offset += ((fontSize - fontHeight) / 2) + fontSize;
		}
		
		double totalDistance = distance.getDistance();
		if (steps > 0) {
			// Recomputed on every paint, and getStepLength returns the value from the last paint.
			// For example, 30 m over 40 steps gives 0.75.
			stepLength = (float)(totalDistance / steps); 
		}
		int screenCentre = screenWidth / 2;
		
		if (lastSample != null) {
			if (steps > 0) {
				// Labels end spaceWidth left of centre and values start spaceWidth right of it, so
				// the two columns meet at the middle.
				g.drawString("Steps", screenCentre - spaceWidth, offset, Graphics.TOP | Graphics.RIGHT);
				g.drawString(String.valueOf(steps), screenCentre + spaceWidth, offset, Graphics.TOP | Graphics.LEFT);
				offset += fontSize;
	
				g.drawString("Length", screenCentre - spaceWidth, offset, Graphics.TOP | Graphics.RIGHT);
				g.drawString(Settings.formatCentimetres(unitSystem, stepLength, true), screenCentre + spaceWidth, offset, Graphics.TOP | Graphics.LEFT);
				offset += fontSize;
	
				g.drawString("Distance", screenCentre - spaceWidth, offset, Graphics.TOP | Graphics.RIGHT);
				g.drawString(Settings.formatAltitude(unitSystem, (float)totalDistance, 1, true), screenCentre + spaceWidth, offset, Graphics.TOP | Graphics.LEFT);
			} else {
					g.drawString("Press '1' to start", w / 2, h / 2, Graphics.HCENTER | Graphics.BOTTOM);
			}
		} else {
			g.drawString("Waiting for", w / 2, h / 2, Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("valid position", w / 2, h / 2, Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	protected synchronized final void keyPressed(int keyCode) {
		// Keys are ignored until a valid fix has arrived, matching the "Waiting for valid
		// position" text shown until then.
		if (lastSample != null) {
			if (keyCode == '1' || getGameAction(keyCode) == Canvas.FIRE) {
				++steps;
			}
			repaint();
		}
	}
	
	public synchronized final void onLocationUpdate(GpsProvider provider, GpsFix fix) {
		super.onLocationUpdate(provider, fix);

		Bounds sample = fix.toGpsLocation();
		if (sample.isValid()) {
			if (steps == 0) {
				stepLength = 0;
				distance.reset();
			}
			
			distance.update(sample);
			lastSample = sample;
		}
		
		repaint();
	}

	public synchronized final float getStepLength() {
		return stepLength;
	}	
}

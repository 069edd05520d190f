/*
 * Tests the Quant2d applet's wave-packet simulation through its package-visible fields and its
 * Swing controls. Each test gets a freshly started applet from startApplet, which stopApplet shuts
 * down afterwards. The helpers read the flat, row-major arrays of gridSize*gridSize cells, where
 * column is cell%n and row is cell/n. paint renders the drawing area into an off-screen image for
 * pixel counts, and mouse sends synthetic events to the drawing area. Tests that call step()
 * themselves call stop() first, so the animation thread does not step at the same time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Drives the applet as its host does: init() then start(), then its own controls.
// Needs a display (run under Xvfb).
public class Quant2dTest {
Quant2d applet;

@Before
public void startApplet() {
	applet = new Quant2d();
	applet.init();
	applet.start();
}
@After
public void stopApplet() {
	// Clears running as well as calling stop(), so a test that left the animation running still
	// ends with it off.
	applet.running = false;
	applet.stop();
}
// index of the cell with the largest density
int peakCell() {
	int peak = 0;
	// Ties keep the lower index, because the comparison is strict, and a uniform density gives
	// cell 0.
	for (int cell = 0; cell < applet.density.length; cell++)
		if (applet.density[cell] > applet.density[peak]) peak = cell;
	return peak;
}
// phase change of the wave function from cell to cell + offset
double phaseStep(int cell, int offset) {
	double re = applet.waveRe[cell], im = applet.waveIm[cell];
	double nextRe = applet.waveRe[cell + offset], nextIm = applet.waveIm[cell + offset];
	// Uses the cross and dot products of the two complex values, which are the imaginary and real
	// parts of conj(psi[cell])*psi[next], so the result is their phase difference in (-pi, pi];
	// offset 1 steps along x and offset gridSize along y, and cell+offset must stay in range.
	return Math.atan2(re*nextIm - im*nextRe, re*nextRe + im*nextIm);
}
// mean position of the density, {x, y}
double[] centroid() {
	double sum = 0, x = 0, y = 0;
	int n = applet.gridSize;
	for (int cell = 0; cell < n*n; cell++) {
		sum += applet.density[cell];
		x += applet.density[cell]*(cell%n);
		y += applet.density[cell]*(cell/n);
	}
	// Divides by the total to get the mean column and row in cells, then by n to get a fraction of
	// the grid; for example a mass at column 12 of 61 gives 0.197; a zero total gives NaN.
	return new double[] {x/sum/n, y/sum/n};
}
double totalProbability() {
	double sum = 0;
	for (int cell = 0; cell < applet.gridSize*applet.gridSize; cell++)
		sum += applet.density[cell];
	return sum;
}
double potentialAt(int row, int col) {
	return applet.potential[row*applet.gridSize + col];
}
BufferedImage paint() {
	// Sizes the component to match the 400x400 image before painting into it.
	applet.drawingArea.setSize(400, 400);
	BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
	Graphics g = image.getGraphics();
	applet.drawingArea.paint(g);
	g.dispose();
	return image;
}
int countPixels(BufferedImage image, Color color) {
	int count = 0;
	for (int y = 0; y < image.getHeight(); y++)
		for (int x = 0; x < image.getWidth(); x++)
			if (image.getRGB(x, y) == color.getRGB()) count++;
	return count;
}
void mouse(int id, int x, int y) {
	// Dispatches synchronously, with zero time and modifiers and a click count of 1, so the
	// listeners have run when this returns.
	applet.drawingArea.dispatchEvent(new MouseEvent(applet.drawingArea, id, 0, 0, x, y, 1, false));
}

@Test
public void startSetsUpCylinderGridAndPacketStopped() {
	assertEquals("Start", applet.controlButtons[1].getText());
	assertTrue(applet.radioButtons[0].isSelected());
	assertFalse(applet.slits);
	assertFalse(applet.running);
	assertTrue(applet.thread.isAlive());
	assertEquals(61, applet.gridSize);
	assertEquals(61*61, applet.density.length);
	assertTrue(potentialAt(30, 30) > 0);
	// the packet's peak stands at (0.2, 0.2), its phase advancing equally along x and y
	int peak = peakCell();
	// Column 12 of 61 is 12/61 = 0.197, the 0.2 of the comment.
	assertEquals(12, peak%61);
	assertEquals(12, peak/61);
	assertTrue(phaseStep(peak, 1) > 0.5);
	// Equal phase steps along x (offset 1) and y (offset 61) mean the wave vector points along the
	// diagonal.
	assertEquals(phaseStep(peak, 1), phaseStep(peak, 61), 1e-9);
}
@Test
public void startStopButtonRunsStepsAndLocksControls() throws InterruptedException {
	applet.controlButtons[1].doClick();
	assertTrue(applet.running);
	assertEquals("Stop", applet.controlButtons[1].getText());
	assertFalse(applet.radioButtons[0].isEnabled());
	assertFalse(applet.radioButtons[1].isEnabled());
	assertFalse(applet.sliders[3].isEnabled());
	// Waits at most 200 * 10 ms = 2 s for three steps.
	for (int i = 0; i < 200 && applet.stepCount < 3; i++)
		Thread.sleep(10);
	assertTrue(applet.stepCount >= 3);
	applet.controlButtons[1].doClick();
	assertFalse(applet.running);
	assertEquals("Start", applet.controlButtons[1].getText());
	assertTrue(applet.radioButtons[0].isEnabled());
	assertTrue(applet.sliders[3].isEnabled());
	int steps = applet.stepCount;
	// Over 100 ms after Stop, the step count must not move.
	Thread.sleep(100);
	assertEquals(steps, applet.stepCount);
}
@Test
public void restartPutsPacketBack() {
	applet.stop();
	int start = peakCell();
	for (int i = 0; i < 60; i++)
		applet.step();
	// Sixty steps move the peak before Reset (button 0) is pressed.
	assertNotEquals(start, peakCell());
	applet.controlButtons[0].doClick();
	assertEquals(0, applet.stepCount);
	assertEquals(start, peakCell());
}
@Test
public void scattererButtonsSetPotentialPacketAndSliders() {
	applet.radioButtons[1].doClick();
	assertTrue(applet.slits);
	assertEquals(0, potentialAt(30, 10), 0);
	assertTrue(potentialAt(30, 30) > 0);
	// the packet starts at (0.2, 0.5), between rows 29 and 30, as a plane wave along x
	int peak = peakCell();
	assertEquals(12, peak%61);
	// peak/61 is an integer, so a delta of 0.5 accepts row 29 or row 30.
	assertEquals(29.5, peak/61, 0.5);
	// No phase change from one row to the next: a plane wave along x.
	assertEquals(0, phaseStep(peak, 61), 1e-9);
	assertFalse(applet.sliders[4].isEnabled());
	assertFalse(applet.sliders[5].isEnabled());
	assertTrue(applet.sliders[6].isEnabled());
	assertTrue(applet.sliders[7].isEnabled());
	applet.radioButtons[0].doClick();
	assertFalse(applet.slits);
	// Row 0 holds barrier in the slit setup, so a zero here shows the slit potential was replaced.
	assertEquals(0, potentialAt(0, 30), 0);
	assertEquals(12, peakCell()/61);
	assertTrue(applet.sliders[4].isEnabled());
	assertFalse(applet.sliders[6].isEnabled());
}
@Test
public void parameterSlidersSetPotentialAndPacketAgain() {
	applet.stop();
	applet.step();
	// nothing changes while the slider is being dragged
	applet.sliders[4].setValueIsAdjusting(true);
	applet.sliders[4].setValue(-50);
	assertEquals(0.4, applet.potentialStrength, 1e-12);
	applet.sliders[4].setValueIsAdjusting(false);
	assertEquals(-0.5, applet.potentialStrength, 1e-12);
	int middle = applet.gridSize/2;
	assertTrue(potentialAt(middle, middle) < 0);
	// Applying the slider also builds the packet again, which brings the step count back to 0.
	assertEquals(0, applet.stepCount);
	applet.sliders[1].setValue(150);
	assertEquals(1.5, applet.energy, 1e-12);
	// Slider 150 gives energy 1.5 and momentum sqrt(1.5)*100 = 122.47.
	assertEquals(Math.sqrt(1.5)*100, applet.momentum, 1e-9);
	applet.sliders[5].setValue(15);
	assertEquals(0.15, applet.radius, 1e-12);
	// A radius of 0.15 on 61 cells is 9.15 cells, so a cell 8 columns from the middle lies inside
	// it.
	assertTrue(potentialAt(middle, middle + 8) < 0);
}
@Test
public void parameterSliderWhileStepsRunGivesWholeNewPacket() throws InterruptedException {
	for (int round = 0; round < 5; round++) {
		// steps run back to back on another thread, as the animation runs them, while the slider
		// moves
		Thread stepper = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted())
				applet.step();
		});
		stepper.start();
		for (int i = 0; i < 200; i++)
			applet.sliders[1].setValue(100 + 50*(i%2));
		stepper.interrupt();
		stepper.join();
		// the packet is the new one, moved on by whole steps
		double[] waveRe = applet.waveRe.clone();
		int steps = applet.stepCount;
		// Replays the current parameters from a fresh packet for the same number of steps; a match
		// within 1e-5 shows that the saved wave came from whole steps on one packet.
		applet.initWavefunction();
		for (int i = 0; i < steps; i++)
			applet.step();
		for (int cell = 0; cell < waveRe.length; cell++)
			assertEquals(applet.waveRe[cell], waveRe[cell], 1e-5);
	}
}
@Test
public void gridSliderMakesNewOddGrid() {
	applet.sliders[3].setValue(76);
	// Slider value 76 gives an odd size, 81, whose middle is cell (40, 40).
	assertEquals(81, applet.gridSize);
	assertEquals(81*81, applet.density.length);
	assertEquals(81*81, applet.screenX.length);
	assertTrue(potentialAt(40, 40) > 0);
}
@Test
public void heightAndUpdateSlidersKeepThePacket() {
	applet.stop();
	applet.step();
	applet.sliders[0].setValue(150);
	applet.sliders[2].setValue(5);
	assertEquals(1.5, applet.heightScale, 1e-12);
	assertEquals(5, applet.updateInterval);
	// Height and update interval leave the packet alone, so the one step taken earlier still
	// counts.
	assertEquals(1, applet.stepCount);
}
@Test
public void mouseDragTurnsViewWithinLimits() {
	paint(); // sets the drag scale
	int size = applet.viewSize;
	assertTrue(size > 0);
	mouse(MouseEvent.MOUSE_PRESSED, 100, 100);
	mouse(MouseEvent.MOUSE_DRAGGED, 100 + size, 100);
	// The two sum to 280, and subtracting 360 gives -80.
	assertEquals(-80, applet.angleY, 1e-9); // 250 + 30 wraps around
	mouse(MouseEvent.MOUSE_DRAGGED, 100 + size, 100 + 2*size);
	// Two view sizes of vertical drag would overshoot, so angleX is held at its upper limit of 60,
	// and below at 5.
	assertEquals(60, applet.angleX, 0);
	mouse(MouseEvent.MOUSE_DRAGGED, 100 + size, 100 - 2*size);
	assertEquals(5, applet.angleX, 0);
	mouse(MouseEvent.MOUSE_DRAGGED, 100 - 5*size, 100 - 2*size);
	// The sum is -260, and adding 360 gives 100.
	assertEquals(100, applet.angleY, 1e-9); // -80 - 180 wraps around
	mouse(MouseEvent.MOUSE_RELEASED, 100 - 5*size, 100 - 2*size);
}
@Test
public void drawingShowsSurfaceAndScatterer() {
	BufferedImage image = paint();
	assertTrue(countPixels(image, Color.green) > 1000);
	assertTrue(countPixels(image, Color.red) > 50);
	// Red marks the scatterer while its strength is positive and orange while it is negative;
	// neither colour is drawn for the other sign.
	assertEquals(0, countPixels(image, Color.orange));
	applet.sliders[4].setValue(-50);
	image = paint();
	assertTrue(countPixels(image, Color.orange) > 20);
	assertEquals(0, countPixels(image, Color.red));
	applet.radioButtons[1].doClick();
	image = paint();
	assertTrue(countPixels(image, Color.red) > 50);
	assertEquals(0, countPixels(image, Color.orange));
}
@Test
public void stopEndsAnimationThread() throws InterruptedException {
	Thread thread = applet.thread;
	applet.stop();
	// Waits at most one second for the animation thread to end.
	thread.join(1000);
	assertFalse(thread.isAlive());
}
@Test
public void stepKeepsProbabilityAndMovesPacketToScatterer() {
	applet.stop();
	// the first step turns the start's background noise into densities
	applet.step();
	double total = totalProbability();
	double[] before = centroid();
	for (int i = 0; i < 60; i++)
		applet.step();
	// The tolerance is relative: 1e-9 of the total.
	assertEquals(total, totalProbability(), 1e-9*total);
	double[] after = centroid();
	assertTrue(after[0] > before[0] + 0.02);
	// Both coordinates grow, so the packet moves diagonally from (0.2, 0.2) toward the central
	// cylinder.
	assertTrue(after[1] > before[1] + 0.02);
}
@Test
public void cylinderPotentialCoversCellsWithinRadius() {
	// radius 0.1 on the 61 grid is 6.1 cells around cell (30, 30)
	double value = potentialAt(30, 30);
	assertEquals(applet.potentialFactor*0.4*100*100, value, 1e-12);
	assertEquals(value, potentialAt(30, 36), 0);
	// 6.1 squared is 37.21, and (34, 34) is 4^2 + 4^2 = 32 from the middle, so it lies inside;
	// (35, 34) gives 25 + 16 = 41, which lies outside.
	assertEquals(value, potentialAt(34, 34), 0);
	assertEquals(0, potentialAt(30, 37), 0);
	assertEquals(0, potentialAt(35, 34), 0);
	assertEquals(value, potentialAt(24, 30), 0);
	assertEquals(0, potentialAt(23, 30), 0);
	// Each cell also stores the cosine and sine of its potential.
	assertEquals(Math.cos(value), applet.potentialCos[30*61 + 30], 0);
	assertEquals(Math.sin(value), applet.potentialSin[30*61 + 30], 0);
}
@Test
public void slitBarrierStandsInMiddleColumnsWithTwoGaps() {
	applet.radioButtons[1].doClick();
	for (int row = 0; row < 61; row++) {
		// The barrier fills only columns 29 to 31.
		assertEquals(0, potentialAt(row, 28), 0);
		assertEquals(0, potentialAt(row, 32), 0);
		assertEquals(potentialAt(row, 30), potentialAt(row, 29), 0);
		assertEquals(potentialAt(row, 30), potentialAt(row, 31), 0);
	}
	// width 0.1 and space 0.15: rows 5 to 10 away from the middle are open, on both sides
	int gaps = 0;
	for (int row = 1; row < 61; row++)
		if (potentialAt(row, 30) == 0 && potentialAt(row - 1, 30) > 0) gaps++;
	assertEquals(2, gaps);
	assertTrue(potentialAt(30, 30) > 0);
	assertTrue(potentialAt(34, 30) > 0);
	assertEquals(0, potentialAt(35, 30), 0);
	assertEquals(0, potentialAt(20, 30), 0);
	// Rows 34 and 41 (4 and 11 from the middle) are closed, and rows 35 and 20 (5 and 10 away) are
	// open, marking both edges of the lower and upper gaps.
	assertTrue(potentialAt(41, 30) > 0);
	assertTrue(potentialAt(0, 30) > 0);
}
}

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Quant2d extends JApplet implements Runnable, ActionListener, ChangeListener {
// wave packet scattering in 2 dimensions
Thread thread;
int viewSize, lastX, lastY;
boolean running, slits, repaintNeeded;
Random random;
double screenX[], screenY[], centerX, centerY, scale, density[], spacing, packetWidth,
energy, potentialFactor, momentum, potential[], potentialScale, heightScale, degToRad,
radius, kineticFactor, slitWidth, slitSeparation, potentialStrength, offsetX, offsetY, viewDistance;
double waveRe[], waveIm[], angleY, angleX, cosX, sinX, cosY, sinY, potentialCos[],
potentialSin[];
int centerPixelX, centerPixelY, gridSize, stepCount, updateInterval;
JRadioButton radioButtons[];
JSlider sliders[];
JButton controlButtons[];
Color borderColor;
DrawingArea drawingArea;
MouseAction mouseAction;

class DrawingArea extends JPanel {

	public void repaint(Graphics g) { paintComponent(g); }

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		paintScene(g);
	}
}
class MouseAction extends MouseAdapter implements MouseMotionListener {

	public void mousePressed(MouseEvent e)  { handleMouse(e.getX(), e.getY(), 1);  }
	public void mouseDragged(MouseEvent e)  { handleMouse(e.getX(), e.getY(), 0);  }
	public void mouseReleased(MouseEvent e) { handleMouse(e.getX(), e.getY(), -1); }
	public void mouseMoved(MouseEvent e) {}
}
public void init() {
	// This must run before buildControlPanel, because the sliders read their initial values from
	// these fields.
	initParameters();
	random = new Random();
	borderColor = new Color(204, 255, 255); // light cyan
	Container contentPane = getContentPane();

	// add control panel on right side
	JPanel controlPanel = buildControlPanel();
	contentPane.add(controlPanel, BorderLayout.EAST);

	// add drawing area
	drawingArea = new DrawingArea();
	Border outerBorder = BorderFactory.createMatteBorder(5, 5, 5, 5, borderColor);
	Border innerBorder = BorderFactory.createRaisedBevelBorder();
	drawingArea.setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));
	contentPane.add(drawingArea, BorderLayout.CENTER);

	mouseAction = new MouseAction(); // handles mouse rotation of the view
	drawingArea.addMouseListener(mouseAction);
	drawingArea.addMouseMotionListener(mouseAction);
	thread = null;
}
JPanel buildControlPanel() {
	// control panel
	JPanel controlPanel = new JPanel();
	controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
	Border emptyBorder = BorderFactory.createEmptyBorder(15, 15, 15, 15);
	Border raisedBorder = BorderFactory.createRaisedBevelBorder();
	controlPanel.setBorder(BorderFactory.createCompoundBorder(raisedBorder, emptyBorder));
	Border outerBorder = BorderFactory.createMatteBorder(5, 0, 5, 5, borderColor);
	controlPanel.setBorder(BorderFactory.createCompoundBorder(outerBorder, controlPanel.getBorder()));
	// restart / start button
	controlButtons = new JButton[2];
	JPanel tempPanel = new JPanel(); // subpanel for restart / start buttons
	tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.X_AXIS));
	addButton(0, tempPanel, "Restart");
	addSpacer(tempPanel, 10, 0);
	addButton(1, tempPanel, "Start");
	controlPanel.add(tempPanel);
	addSpacer(controlPanel, 0, 10);
	// add sliders to set parameters
	sliders = new JSlider[8];
	addSlider(0, controlPanel, (int) (100*heightScale), 10, 200, "Rel Height");
	addSlider(1, controlPanel, (int) (100*energy), 1, 200, "Energy");
	addSlider(2, controlPanel, updateInterval, 1, 20, "Update");
	addSlider(3, controlPanel, gridSize, 40, 100, "Grid");
	addSpacer(controlPanel, 0, 20);
	// add radio buttons to set cylinder vs slits
	tempPanel = new JPanel(); // subpanel for radio buttons
	tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.X_AXIS));
	tempPanel.setAlignmentX(0.5f);
	tempPanel.setBorder(BorderFactory.createEtchedBorder());
	radioButtons = new JRadioButton[2];
	ButtonGroup buttonGroup = new ButtonGroup();
	addRadioButton(0, tempPanel, buttonGroup, "Cylinder", true);
	addRadioButton(1, tempPanel, buttonGroup, "Slits", false);
	controlPanel.add(tempPanel);
	addSpacer(controlPanel, 0, 10);
	// add more sliders to set parameters
	addSlider(4, controlPanel, (int) (100*potentialStrength), -90, 90, "Potential");
	addSlider(5, controlPanel, (int) (100*radius), 2, 20, "Radius");
	addSlider(6, controlPanel, (int) (100*slitWidth), 5, 20, "Width");
	addSlider(7, controlPanel, (int) (100*slitSeparation), 5, 30, "Space");
	return controlPanel;
}
void addButton(int index, JPanel panel, String name) {
	controlButtons[index] = new JButton(name);
	// This pins the preferred size measured from the initial label, so a later setText does not
	// change the layout size.
	controlButtons[index].setPreferredSize(controlButtons[index].getPreferredSize());
	controlButtons[index].addActionListener(this);
	panel.add(controlButtons[index]);
}
void addRadioButton(int index, JPanel panel, ButtonGroup buttonGroup, String name,
		boolean selected) {
	radioButtons[index] = new JRadioButton(name);
	radioButtons[index].setAlignmentX(0);
	radioButtons[index].addActionListener(this);
	radioButtons[index].setSelected(selected);
	buttonGroup.add(radioButtons[index]);
	panel.add(radioButtons[index]);
}
void addSlider(int index, JPanel panel, int initValue, int minValue, int maxValue,
		String name) {
	JLabel label = new JLabel(name, JLabel.CENTER);
	label.setAlignmentX(0.5f);
	panel.add(label);
	addSpacer(panel, 0, 2);
	sliders[index] = new JSlider(minValue, maxValue, initValue);
	sliders[index].setAlignmentX(0.5f);
	Dimension sliderSize = sliders[index].getPreferredSize();
	sliderSize.width = 100;
	sliders[index].setPreferredSize(sliderSize);
	// Major ticks are one range apart, so labels appear only at the two ends. Minor spacing uses
	// integer division, so the Update range of 19 gives 3.
	sliders[index].setMajorTickSpacing(maxValue - minValue);
	sliders[index].setMinorTickSpacing((maxValue - minValue)/5);
	sliders[index].setPaintLabels(true);
	sliders[index].setPaintTicks(true);
	sliders[index].addChangeListener(this);
	panel.add(sliders[index]);
}
void addSpacer(JPanel panel, int width, int height) {
	panel.add(Box.createRigidArea(new Dimension(width, height)));
}
public void stateChanged(ChangeEvent e) {
	// respond to change in slider value
	// may require updating grid, potential, and wavefunction
	boolean reset = false;
	JSlider slider = (JSlider) e.getSource();
	// check if slider has been adjusted and take appropriate action
	if (!slider.getValueIsAdjusting()) {
		int value = slider.getValue();
		if (slider == sliders[0]) {
			heightScale = value*0.01;
		} else if (slider == sliders[1]) {
			energy = value*0.01;
			reset = true;
		} else if (slider == sliders[2]) {
			updateInterval = value;
		} else if (slider == sliders[3]) {
			// This rounds to the nearest ten, so 44 becomes 40 and 45 becomes 50. It calls reset()
			// directly because a new size needs the arrays reallocated.
			gridSize = ((value + 5)/10)*10;
			reset();
		} else if (slider == sliders[4]) {
			potentialStrength = value*0.01;
			reset = true;
		} else if (slider == sliders[5]) {
			radius = value*0.01;
			reset = true;
		} else if (slider == sliders[6]) {
			slitWidth = value*0.01;
			reset = true;
		} else if (slider == sliders[7]) {
			slitSeparation = value*0.01;
			reset = true;
		}
		// adjust simulation if necessary
		if (reset) {
			updateGrid();
			setPotential();
			initWavefunction();
		}
		repaintNeeded = true;
	}
}
public void actionPerformed(ActionEvent e) {
	boolean reset = false;
	Object source = e.getSource(); // check which button triggers this event
	if (source == controlButtons[0]) { // restart
		initWavefunction();
		repaintNeeded = true;
	} else if (source == controlButtons[1]) { // start / stop
		running = !running;
		controlButtons[1].setText(running ? "Stop" : "Start");
		// The radio buttons and the grid slider lead to reset(), which sets running to false
		// without changing this label. Disabling them while running keeps the label and the state
		// in step.
		radioButtons[0].setEnabled(!running);
		radioButtons[1].setEnabled(!running);
		sliders[3].setEnabled(!running);
	} else if (source == radioButtons[0]) {
		if (radioButtons[0].isSelected()) {
			slits = false;
			reset = true;
		}
	} else if (source == radioButtons[1]) {
		if (radioButtons[1].isSelected()) {
			slits = true;
			reset = true;
		}
	}
	if (reset) reset();
}
public void start() {
	if (thread == null) {
		thread = new Thread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
	// pad the border so the drawing area becomes square
	Dimension size = drawingArea.getSize();
	// If the area is wider than tall, the left matte grows by the difference. If it is taller, the
	// bottom grows. Either way the inner area becomes square for the size at this moment.
	int extra = size.width - size.height;
	Border outerBorder = BorderFactory.createMatteBorder(5, 5 + Math.max(extra, 0), 5 + Math.max(-extra, 0), 5, borderColor);
	Border innerBorder = BorderFactory.createRaisedBevelBorder();
	drawingArea.setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));
	// reset() leaves running false, so the animation always begins stopped, and the controls are
	// set to match.
	reset();
	controlButtons[1].setText("Start");
	radioButtons[0].setEnabled(true);
	radioButtons[1].setEnabled(true);
	sliders[3].setEnabled(true);
}
public void stop() {
	thread = null;
}
public void run() {
	// use roughly 40 ms between repaintings
	while (Thread.currentThread() == thread) {
		long startTime = System.currentTimeMillis();
		if (running) {
			step();
			// update scene only after a certain number of iterations
			if (stepCount%updateInterval == 0)
				repaintNeeded = true;
		}
		if (repaintNeeded) {
			repaintNeeded = false;
			// Note: drawingArea.repaint() leads to drawingArea.paintComponent()
			drawingArea.repaint();
			// flush pending drawing
			drawingArea.getToolkit().sync();
			long endTime = System.currentTimeMillis();
			// The loop aims for about 40 ms per frame. For example, 12 ms of work gives a 28 ms
			// sleep, and the sleep is never below 5 ms.
			if (!pause(Math.max(5, 40 - (endTime - startTime))))
				break;
		} else {
			if (repaintNeeded) { // repaintNeeded may have changed since last check
				repaintNeeded = false;
				drawingArea.repaint();
			}
			if (!pause(5)) // less pause when no animation running
				break;
		}
	}
}
boolean pause(long time) {
	// pauses running animation thread for specified time (in milliseconds)
	try {
		Thread.sleep(time);
	} catch (InterruptedException ex) {
		return false;
	}
	return true;
}
void handleMouse(int x, int y, int action) {
	// 0 = mouse dragged, 1 = mouse pressed, -1 = mouse released
	switch (action) {
	case 1:
		lastX = x;
		lastY = y;
		break;
	case 0:
		// Dragging across one viewSize width turns the view 30 degrees. angleY wraps into [-180,
		// 180) and angleX is clamped to [5, 60].
		angleY += 30.0*(x - lastX)/viewSize;
		if (angleY < -180) angleY += 360;
		else if (angleY >= 180) angleY -= 360;
		angleX += 20.0*(y - lastY)/viewSize;
		lastX = x;
		lastY = y;
		if (angleX > 60) angleX = 60;
		else if (angleX < 5) angleX = 5;
		break;
	}
	repaintNeeded = true;
}
void initParameters() {
	// set initial parameter values
	gridSize = 60;
	slits = false;
	heightScale = 0.8;
	energy = 1;
	kineticFactor = 40; // constant in kinetic energy
	packetWidth = 0.05;
	radius = 0.1;
	potentialStrength = 0.4;
	slitWidth = 0.1;
	slitSeparation = 0.15;
	updateInterval = 2;
	// set parameters for 3D display
	angleX = 30;
	angleY = 250;
	viewDistance = 2.7;
}
void reset() {
	updateGrid();
	// updateGrid runs first, so the even rounding happens before the +1. For example 61 -> 60 ->
	// 61, so repeated resets keep the same odd size.
	gridSize = (gridSize/10)*10 + 1; // odd number so there is middle row and column
	allocateArrays();
	setPotential();
	initWavefunction();
	running = false;
	sliders[4].setEnabled(!slits); // slider for potential strength
	sliders[5].setEnabled(!slits); // slider for cylinder radius
	sliders[6].setEnabled(slits); // slider for slit width
	sliders[7].setEnabled(slits); // slider for slit separation
}
void allocateArrays() {
	// allocate arrays for wavefunction and potential
	int numCells = gridSize*gridSize;
	waveRe = new double[numCells];
	waveIm = new double[numCells];
	density = new double[numCells];
	potentialCos = new double[numCells];
	potentialSin = new double[numCells];
	potential = new double[numCells];
	screenX = new double[numCells];
	screenY = new double[numCells];
}
void updateGrid() {
	gridSize = (gridSize/2)*2; // even number
	// starting position of the wave packet
	if (slits) { // packet centered vertically in front of the slits
		centerX = 0.2;
		centerY = 0.5;
	} else {
		centerX = 0.2;
		centerY = 0.2;
	}
	spacing = 1./(gridSize - 1); // size of cells
	// combination of units used in time-dependent Schrodinger equation
	potentialFactor = 2*spacing*spacing/kineticFactor;
	potentialScale = 100;
}
void setPotential() {
	// Set barrier with two slits or a cylinder in the center,
	// then precompute the phase factor of the potential.
	int row, col, cell;
	// set potential to zero everywhere
	for (cell = gridSize*gridSize - 1; cell >= 0; cell--)
		potential[cell] = 0;
	if (slits) { // barrier
		for (row = 0; row < gridSize; row++) {
			// distance of row from the middle, as fraction of the grid
			double y1 = (double) Math.abs(row - gridSize/2)/gridSize;
			for (col = 0; col < gridSize; col++) {
				// barrier in the middle columns, except where the slits are
				if (Math.abs(col - gridSize/2) <= 1 && (y1 < 0.5*slitSeparation || y1 > 0.5*slitSeparation + slitWidth))
					potential[row*gridSize + col] = 3*potentialFactor*potentialScale*potentialScale;
			}
		}
	} else { // cylinder in center
		// The radius is a fraction of the grid. For example 0.1 on a 61 grid gives 6.1 cells.
		double radiusCells = radius*gridSize;
		double dx, dy;
		for (row = 0; row < gridSize; row++) {
			for (col = 0; col < gridSize; col++) {
				dx = col - gridSize/2;
				dy = row - gridSize/2;
				if (dx*dx + dy*dy < radiusCells*radiusCells)
					potential[row*gridSize + col] = potentialFactor*potentialStrength*potentialScale*potentialScale;
			}
		}
	}
	// calculate real and imaginary part of potential factor
	for (cell = gridSize*gridSize - 1; cell >= 0; cell--) {
		// Only cos and sin of the potential are used by step(), so any change to potential must be
		// followed by this loop.
		potentialCos[cell] = Math.cos(potential[cell]);
		potentialSin[cell] = Math.sin(potential[cell]);
	}
}
synchronized void initWavefunction() {
	// initialize wavefunction (wave packet)
	int row, col, cell;
	// energy 1 gives a wavenumber of 100 rad per unit length, a wavelength of about 0.063 or
	// roughly 3.7 cells at spacing 1/60. At 45 degrees each component is about 70.7.
	momentum = Math.sqrt(energy)*potentialScale;
	double momentumX, momentumY;
	if (slits) { // missing y term in exponent to produce plane wave
		momentumX = momentum;
		momentumY = 0;
	} else { // propagation at 45 degrees
		momentumX = momentum/Math.sqrt(2.0);
		momentumY = momentum/Math.sqrt(2.0);
	}
	// set density everywhere to small non-zero value to prevent underflow errors
	for (cell = gridSize*gridSize - 1; cell >= 0; cell--)
		density[cell] = waveRe[cell] = 0.000001*random.nextDouble();
	for (cell = gridSize*gridSize - 1; cell >= 0; cell--)
		waveIm[cell] = 0;
	// initialize with wavefunction consisting of Gaussian wavepacket
	double x = 0;
	double y = 0;
	// The outer rows and columns are skipped and keep only the small random noise. x and y start
	// at spacing for index 1.
	for (row = 1; row < gridSize - 1; row++) {
		y += spacing;
		x = 0; // reset x-coordinate at beginning of each row
		for (col = 1; col < gridSize - 1; col++) {
			x += spacing;
			cell = row*gridSize + col;
			double magnitude = 0.5*((x - centerX)*(x - centerX) + (y - centerY)*(y - centerY))
				/(packetWidth*packetWidth);
			// The cutoff at 10 drops amplitudes below exp(-10), about 4.5e-5. With packetWidth
			// 0.05 that is a radius of about 0.22 around the centre.
			if (magnitude < 10) {
				// Gaussian envelope
				double amplitude = Math.exp(-magnitude);
				// modulated with a plane wave
				double phase = momentumX*x + momentumY*y;
				waveRe[cell] = amplitude*Math.cos(phase);
				waveIm[cell] = amplitude*Math.sin(phase);
				density[cell] = waveRe[cell]*waveRe[cell] + waveIm[cell]*waveIm[cell];
			}
		}
	}
	stepCount = 0;
	repaintNeeded = true;
}
synchronized void step() {
	// do numerical simulation step
	int cell;
	// The half angle is 1/kineticFactor and the full angle is 2/kineticFactor. With kineticFactor
	// 40 these are 0.025 and 0.05 rad.
	double halfCos = Math.cos(1./kineticFactor);
	double halfSin = -Math.sin(1./kineticFactor);
	double fullCos = Math.cos(2./kineticFactor);
	double fullSin = -Math.sin(2./kineticFactor);
	stepCount++;
	// kinetic part: half, full and half pass along x, then the same along y
	applyPass(0, 0, 0, halfCos, halfSin);
	applyPass(1, 0, 0, fullCos, fullSin);
	applyPass(0, 0, 0, halfCos, halfSin);
	applyPass(0, 0, 1, halfCos, halfSin);
	applyPass(0, 1, 1, fullCos, fullSin);
	applyPass(0, 0, 1, halfCos, halfSin);
	// potential part: multiply by phase factor
	for (cell = gridSize*gridSize - 1; cell >= 0; cell--) {
		double tempRe = waveRe[cell];
		double tempIm = waveIm[cell];
		// This multiplies (re + i im) by (cos V - i sin V), a pure phase, so density is unchanged
		// by this part.
		waveRe[cell] = potentialCos[cell]*tempRe + potentialSin[cell]*tempIm;
		waveIm[cell] = potentialCos[cell]*tempIm - potentialSin[cell]*tempRe;
	}
	// update density after each step
	for (cell = gridSize*gridSize - 1; cell >= 0; cell--) {
		density[cell] = waveRe[cell]*waveRe[cell] + waveIm[cell]*waveIm[cell];
	}
}
void applyPass(int colOffset, int rowOffset, int direction,
		double cosFactor, double sinFactor) {
	int row, col, cell, adjacCell;
	int rowStep, colStep;
	// A step of 2 along one axis pairs cells (offset, offset+1), (offset+2, offset+3) and so on.
	// Offset 0 and offset 1 therefore cover the two alternating sets of neighbour pairs.
	if (direction == 0) { // update in x direction
		colStep = 2;
		rowStep = 1;
	} else { // update in y direction
		colStep = 1;
		rowStep = 2;
	}
	// set adjacCell to neighbor of current cell
	for (row = rowOffset; row < gridSize; row += rowStep)
		for (col = colOffset; col < gridSize; col += colStep) {
			cell = row*gridSize + col;
			if (direction == 0) { // adjacent cell in x direction
				adjacCell = cell + 1; // forward neighbor
				// The last column pairs with column 0 of the same row, and the last row pairs with
				// row 0, so the grid is treated as periodic.
				if (col == gridSize - 1) adjacCell -= gridSize; // wrap around
			} else { // adjacent cell in y direction
				adjacCell = cell + gridSize; // forward neighbor
				if (row == gridSize - 1) // wrap around
					adjacCell -= gridSize*gridSize;
			}
			// real and imaginary parts of wavefunction array elements
			double tempRe = waveRe[cell];
			double tempIm = waveIm[cell];
			double tempReAdjac = waveRe[adjacCell];
			double tempImAdjac = waveIm[adjacCell];
			// update wavefunction matrix elements
			waveRe[cell] = cosFactor*tempRe + sinFactor*tempImAdjac;
			waveIm[cell] = cosFactor*tempIm - sinFactor*tempReAdjac;
			waveRe[adjacCell] = cosFactor*tempReAdjac + sinFactor*tempIm;
			waveIm[adjacCell] = cosFactor*tempImAdjac - sinFactor*tempRe;
		}
}
void paintScene(Graphics g) {
	// paint graphical image from parameter values
	if (g == null)
		return;
	Graphics2D g2 = (Graphics2D) g;
	// get size of square area for 3D view
	Dimension windowSize = drawingArea.getSize();
	Insets insets = drawingArea.getInsets(); // insets of drawing area, not applet
	int width = windowSize.width - insets.left - insets.right;
	int height = windowSize.height - insets.top - insets.bottom;
	// viewSize is the side of the largest square centred inside the insets. handleMouse also uses
	// it as its drag scale.
	viewSize = Math.min(width, height);
	int left = insets.left + (width - viewSize)/2;
	int top = insets.top + (height - viewSize)/2;
	Rectangle2D.Double drawingRect = new Rectangle2D.Double(left, top, viewSize, viewSize);
	Shape oldClip = g2.getClip();
	g2.setClip(drawingRect);
	g2.setPaint(Color.black);
	g2.fill(drawingRect); // clear drawing area
	// define parameters for 3D display
	offsetX = 3;
	offsetY = 3;
	scale = 2.1*viewSize;
	degToRad = Math.PI/180;
	// cosines and sines of viewing angles
	cosX = Math.cos(degToRad*angleX);
	sinX = Math.sin(degToRad*angleX);
	cosY = Math.cos(degToRad*angleY);
	sinY = Math.sin(degToRad*angleY);
	centerPixelX = viewSize/2 + left;
	centerPixelY = viewSize/2 + top;
	// A negative-potential ring is drawn before the surface so the surface lines overdraw it.
	if (!slits && potentialStrength < 0.0) {
		g2.setStroke(new BasicStroke(2));
		g2.setPaint(Color.orange);
		// negative potential is drawn behind the surface
		drawRing(g2);
		g2.setStroke(new BasicStroke(0)); // width 0 seems to be 1 pixel
	}
	g2.setPaint(Color.green); // default color for surface
	drawSurface(g2); // draw 3D surface
	// indicate regions of positive potential in red
	g2.setStroke(new BasicStroke(2));
	if (slits) {
		g2.setPaint(Color.red);
		drawSlits(g2);
	} else if (potentialStrength >= 0) {
		g2.setPaint(Color.red);
		drawRing(g2);
	}
	g2.setStroke(new BasicStroke(0));
	g2.setClip(oldClip);
}
void drawRing(Graphics2D g2) {
	int k, ringPoints = 16; // number of points around the cylinder
	double x, y, z, depth, px, py, pz;
	double zTop = 0.2*Math.abs(potentialStrength); // height of cylinder
	// draw vertical edges of cylinder
	for (k = 0; k < ringPoints; k++) {
		double angle = 2*Math.PI*k/ringPoints;
		x = radius*Math.cos(angle);
		y = radius*Math.sin(angle);
		// bottom point
		z = 0.0;
		depth = sinY*x + cosY*y;
		// Rotate by angleY about the vertical axis, tilt by angleX, then divide by viewDistance +
		// pz for perspective.
		px = cosY*x - sinY*y;
		pz = cosX*depth - sinX*z;
		py = sinX*depth + cosX*z;
		// Slots 0 and 1 of screenX and screenY serve as scratch space here. The loops below use up
		// to 16 slots, which always fit because the grid has at least 40 * 40 cells.
		screenX[0] = centerPixelX + (offsetX + scale*px/(viewDistance + pz));
		screenY[0] = centerPixelY - (offsetY + scale*py/(viewDistance + pz));
		// top point
		z = zTop;
		depth = sinY*x + cosY*y;
		px = cosY*x - sinY*y;
		pz = cosX*depth - sinX*z;
		py = sinX*depth + cosX*z;
		screenX[1] = centerPixelX + (int) (offsetX + scale*px/(viewDistance + pz));
		screenY[1] = centerPixelY - (int) (offsetY + scale*py/(viewDistance + pz));
		g2.draw(new Line2D.Double(screenX[0], screenY[0], screenX[1], screenY[1]));
	}
	// draw bottom and top circle of cylinder
	for (int j = 0; j < 2; j++) {
		for (k = 0; k < ringPoints; k++) {
			double angle = 2*Math.PI*k/ringPoints;
			x = radius*Math.cos(angle);
			y = radius*Math.sin(angle);
			z = j*zTop;
			// rotate around vertical and horizontal axes and project onto screen
			depth = sinY*x + cosY*y;
			px = cosY*x - sinY*y;
			pz = cosX*depth - sinX*z;
			py = sinX*depth + cosX*z;
			screenX[k] = centerPixelX + (offsetX + scale*px/(viewDistance + pz));
			screenY[k] = centerPixelY - (offsetY + scale*py/(viewDistance + pz));
		}
		// connect adjacent points to close the circle
		for (k = 0; k < ringPoints; k++)
			g2.draw(new Line2D.Double(screenX[k], screenY[k], screenX[(k+1)%ringPoints],
					screenY[(k+1)%ringPoints]));
	}
}
void drawSlits(Graphics2D g2) {
	// outline the three barrier segments between and beside the slits
	int k;
	double y0 = 0, y1 = 0, x, y, z, depth, px, py, pz;
	// The three segments are below the lower slit, between the slits and above the upper slit,
	// matching the open rows in setPotential.
	for (int j = 0; j < 3; j++) {
		if (j == 0) {
			y0 = -0.5;
			y1 = -0.5*slitSeparation - slitWidth;
		} else if (j == 1) {
			y0 = -0.5*slitSeparation;
			y1 = 0.5*slitSeparation;
		} else if (j == 2) {
			y0 = 0.5*slitSeparation + slitWidth;
			y1 = 0.5;
		}
		for (k = 0; k < 4; k++) {
			// corners of the segment in the plane x = 0
			x = 0;
			// The corners go (y0, 0), (y1, 0), (y1, 0.25), (y0, 0.25), so joining k to k+1 traces
			// the rectangle.
			y = k != 1 && k != 2 ? y0 : y1;
			z = k != 0 && k != 1 ? 0.25 : 0;
			// rotate around vertical and horizontal axes and project onto screen
			depth = sinY*x + cosY*y;
			px = cosY*x - sinY*y;
			pz = cosX*depth - sinX*z;
			py = sinX*depth + cosX*z;
			screenX[k] = centerPixelX + (offsetX + scale*px/(viewDistance + pz));
			screenY[k] = centerPixelY - (offsetY + scale*py/(viewDistance + pz));
		}
		// connect the corners
		for (k = 0; k < 4; k++)
			g2.draw(new Line2D.Double(screenX[k], screenY[k], screenX[(k+1)%4],
					screenY[(k+1)%4]));
	}
}
void drawSurface(Graphics2D g2) {
	// draw 3D surface
	int row, col, k;
	// project every point of the surface onto the screen
	for (row = 0; row < gridSize; row++) {
		for (col = 0; col < gridSize; col++) {
			k = row*gridSize + col;
			// center surface around origin
			double x = (double) col/(gridSize - 1) - 0.5;
			double y = (double) row/(gridSize - 1) - 0.5;
			// Height is density scaled by the Rel Height slider. x and y run from -0.5 to 0.5 so
			// the surface is centred on the rotation axis.
			double z = density[k]*heightScale;
			// rotate around vertical and horizontal axes and project onto screen
			double depth = sinY*x + cosY*y;
			double px = cosY*x - sinY*y;
			double pz = cosX*depth - sinX*z;
			double py = sinX*depth + cosX*z;
			screenX[k] = centerPixelX + (offsetX + scale*px/(viewDistance + pz));
			screenY[k] = centerPixelY - (offsetY + scale*py/(viewDistance + pz));
		}
	}
	// connect points along each row and column to make surface grid
	for (row = 0; row < gridSize; row++)
		for (col = 0; col < gridSize - 1; col++) {
			k = row*gridSize + col;
			g2.draw(new Line2D.Double(screenX[k], screenY[k], screenX[k+1], screenY[k+1]));
		}
	for (col = 0; col < gridSize; col++)
		for (row = 0; row < gridSize - 1; row++) {
			k = row*gridSize + col;
			g2.draw(new Line2D.Double(screenX[k], screenY[k], screenX[k + gridSize],
					screenY[k + gridSize]));
		}
}
}

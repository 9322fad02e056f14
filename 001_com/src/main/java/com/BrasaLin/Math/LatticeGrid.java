/*
 * Maps plane points to integer bins spaced along a rotated axis through an origin, and maps bins
 * back to points on that axis. Each setter stores its value and then calls refresh, which
 * recomputes the cached sine and cosine, keeps spacing at 10 or more, and can clear the index
 * bounds. axialCoordinate drives both pointToIndex and distanceToAxis, while expandBounds and
 * includePoint widen a running min/max index range. Settings are saved to and loaded from a
 * ParameterTree under keys that a static initializer unpacks, and errors go to ExceptionMonitor so
 * the method returns its default.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

public class LatticeGrid implements BinIndexer {
	protected double originX = 0.;
	protected double originY = 0.;
	protected double angle = 0.;
	/**
	 * Cached sine and cosine of angle; refresh keeps them current, and the defaults here match an
	 * angle of 0.
	 */
	protected double sinAngle = 0.;
	protected double cosAngle = 1.;
	protected double spacing = 100.;
	protected double extentX = 0.;
	protected double extentY = 0.;
	/**
	 * The minimum starts above the maximum so the range is empty until the first includePoint sets
	 * both to that point's index.
	 */
	protected int minIndex = Integer.MAX_VALUE;
	protected int maxIndex = Integer.MIN_VALUE;
	
	public double getExtentX() {
		return extentX;
	}

	public double getExtentY() {
		return extentY;
	}

	/**
	 * Projects the offset from the origin onto the unit direction (cos, sin); for example, with
	 * angle 0 and origin (0,0), the point (250,40) gives 250.
	 */
	public double axialCoordinate(double x, double y){
		double value = 0.;
		try {
			value = cosAngle * (x - originX) + sinAngle * (y - originY);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
		return value;
	}

	/**
	 * The foot of the perpendicular is origin plus axial times the direction; with angle 0 the
	 * point (250,40) projects to (250,0), giving a distance of 40.
	 */
	public double distanceToAxis(double x, double y) {
		double value = 0.;

		try {
			double axial = axialCoordinate(x, y);
			double xProjected = originX + axial * cosAngle;
			double yProjected = originY + axial * sinAngle;
			double deltaX = x - xProjected;
			double deltaY = y - yProjected;
			value = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}

		return value;
	}

	@Override
	public BinIndexer clone(){
		LatticeGrid value = new LatticeGrid();

		value.setSpacing(spacing);
		value.setAngle(angle);
		value.setOrigin(originX, originY);

		return value;
	}

	/**
	 * Calling refresh keeps the cached trig values and the spacing floor in step, and it clears
	 * bounds that were measured under the old geometry.
	 */
	public void setSpacing(double value){
		spacing = value;
		refresh(true);
	}

	public double getAngle() {
		return angle;
	}

	/**
	 * The angle is in radians, because it is passed straight to Math.cos and Math.sin.
	 */
	public void setAngle(double value){
		angle = value;
		refresh(true);
	}

	public double getOriginX(){
		return originX;
	}

	public double getOriginY(){
		return originY;
	}

	public void setOrigin(double value0, double value1){
		originX = value0;
		originY = value1;
		refresh(true);
	}

	@Override
	public void save(String fileIn) {
		try {
			ParameterTree keyedParameters = new ParameterTree();

			keyedParameters.double_put(keys[7], originX);
			keyedParameters.double_put(keys[5], originY);
			keyedParameters.double_put(keys[2], spacing);
			keyedParameters.double_put(keys[1], angle);

			keyedParameters.save(fileIn);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void load(String fileIn){
		try {
			ParameterTree keyedParameters = new ParameterTree();
			keyedParameters.read(fileIn);

			originX = keyedParameters.double_get(originXKey, 0.);
			originY = keyedParameters.double_get(originYKey, 0.);
			spacing = keyedParameters.double_get(spacingKey, 1000.);
			angle = keyedParameters.double_get(angleKey, 0.);

			refresh(true);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void resetBounds(){
		minIndex = Integer.MAX_VALUE;
		maxIndex = Integer.MIN_VALUE;
	}

	@Override
	public void expandBounds(double x, double y, double radius){
		includePoint(x - radius, y - radius);
		includePoint(x - radius, y + radius);
		includePoint(x + radius, y - radius);
		includePoint(x + radius, y + radius);
	}

	public void includePoint(double x, double y){
		int gridIndex = pointToIndex(x, y);

		minIndex = Math.min(minIndex, gridIndex);
		maxIndex = Math.max(maxIndex, gridIndex);
	}

	@Override
	public void refresh(boolean clearBounds){
		try {
			cosAngle = Math.cos(angle);
			sinAngle = Math.sin(angle);
			// A spacing of 4 becomes 10, which keeps the division in pointToIndex away from zero.
			spacing = Math.max(10., spacing);

			if(clearBounds) resetBounds();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public double indexToX(int indexIn){
		double xOut = 0.;

		try {
			// The result is the bin centre on the axis; for example, index 3 with spacing 100,
			// angle 0 and origin 0 gives x = 300.
			xOut = originX + cosAngle * (indexIn * spacing);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}

		return xOut;
	}

	@Override
	public double indexToY(int indexIn){
		double yOut = 0;

		try {
			yOut = originY + sinAngle * (indexIn * spacing);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}

		return yOut;
	}

	@Override
	public int pointToIndex(double x, double y){
		int indexOut = 0;

		try {
			double axial = axialCoordinate(x, y);
			// Rounds to the nearest bin, so an axial value of 249 gives 2.49 and bin 2, while 250
			// gives 2.5, which Math.round takes to 3.
			long quantized = Math.round(axial / spacing);
			indexOut = (int) quantized;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}

		return indexOut;
	}

	@Override
	public double getSpacing(){
		return spacing;
	}

	/**
	 * Static initializers run in textual order, so this table is filled before the key constants
	 * below read from it.
	 */
	private static final String[] keys;
	
	// Unpacks the key table from two length-prefixed blocks, each masked with its own seed
	static {
		String[] collection = new String[9];
		int index = 0;
		
		String buildBlock = "";
		int size = buildBlock.length();
		int state = -1;
		int length = 5;
		int process = 93;
		int steps = 3;
		boolean lastBlock = false;
		
		while(true){
			state++;
			// When the next block would pass the end of the buffer, the remaining slots are set to
			// empty strings and unpacking stops.
			if (state + length > buildBlock.length()) { java.util.Arrays.fill(collection, index, collection.length, ""); break; }
			String phrase = buildBlock.substring(state, state + length);
			char[] stepBlock = phrase.toCharArray();
			
			for(int position = 0; position < stepBlock.length; position++){
				char step = stepBlock[position];
				char encoder;
				
				switch(position % 7){
					case 0:
						encoder = 107;
						
						break;
					case 1:
						encoder = 119;
						
						break;
					case 2:
						encoder = 21;
						
						break;
					case 3:
						encoder = 67;
						
						break;
					case 4:
						encoder = 4;
						
						break;
					case 5:
						encoder = 100;
						
						break;
					default:
						encoder = 117;
						
						break;
				}
				
				// Each char is XORed with the block seed combined with a value that cycles every
				// seven positions.
				stepBlock[position] = (char) (step ^ (process ^ encoder));
			}
			
			collection[index++] = new String(stepBlock).intern();
			state += length;
			
			// The char after each block gives the length of the next block.
			if(state < size){
				length = buildBlock.charAt(state);
				
				continue;
			}
			
			if(lastBlock) break;
			
			// This switches to the second block with its own seed and a starting length of 7, and
			// lastBlock ends the loop after it.
			buildBlock = "";
			size = buildBlock.length();
			state = -1;
			length = 7;
			process = steps;
			lastBlock = true;
		}
		
		keys = collection;
	}

	/**
	 * The named key constants take fixed slots of the unpacked table, and load reads its values
	 * through them.
	 */
	public static final String unusedKey = keys[4];
	public static final String originXKey = keys[3];
	public static final String originYKey = keys[6];
	public static final String spacingKey = keys[8];
	public static final String angleKey = keys[0];
}

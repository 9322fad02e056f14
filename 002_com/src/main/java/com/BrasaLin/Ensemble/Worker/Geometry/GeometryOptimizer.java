package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.Project;

import javax.swing.JComponent;

public class GeometryOptimizer extends EnsembleWorker_Base implements IParameterWidgetListener {
	protected Ensemble ensemble = null;
	protected int pointXEntry;
	protected int pointYEntry;
	protected int refXEntry;
	protected int refYEntry;
	protected double pointX;
	protected double pointY;
	protected double bestX;
	protected double bestY;
	protected double bestValue;
	protected double initialValue;
	protected double falloff = 100;
	protected double stepSize = 1000;
	protected String outputKey = stringTable[2];
	protected float threshold = 30;
	protected double  minRange=0;
	protected double  maxRange =3000;
	private static int flag;
	private static final String[] stringTable;

	// Decodes the string table
	static {
		String[] strings = new String[29];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		setFlag(0);
		char partLength = ' ';
		int position = -1;
		int key = 26;
		boolean lastPart = false;
		while (true) {
			position++;
			if (position + partLength > packed.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mix;
				switch (i % 7) {
				case 0:
					mix = 52;
					break;
				case 1:
					mix = 42;
					break;
				case 2:
					mix = 63;
					break;
				case 3:
					mix = 63;
					break;
				case 4:
					mix = 26;
					break;
				case 5:
					mix = 2;
					break;
				default:
					mix = 52;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mix));
			}
			strings[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			partLength = '\u0005';
			position = -1;
			key = 101;
			lastPart = true;
		}
		stringTable = strings;
	}


	public GeometryOptimizer() {
		super();

		try{
		workerName=stringTable[13];
		category=stringTable[18];
		workerDescription=stringTable[9];
		enabled= true;
		}catch(Exception e){ExceptionMonitor.add(e);

		}
	}

	@Override
	public String uniqueID() {
		return stringTable[0];
	}

	@Override
	public void handleParameterWidgetChanged(Object arg) {
	}

	@Override
	public void getParametersFromWidget() {
	}

	@Override
	public boolean hasEditorWidget() {
		return false;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try{   throw new Exception(stringTable[20]);
    }catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  public boolean execute(Ensemble sm) {
	   try {
		   work(sm);
	  } catch (Exception E) {
		   return false;
	  }
	   return success;
  }

  protected void work(Ensemble input) throws Exception{
	   	 int key = flowKey();
	   	 try {
	   		success=false;
			input.geometryCorrected=false;
			ensemble=input;
			 if( ensemble.traceCount() < 1 ) { success =false; errorMessage =stringTable[16]; return;}

			boolean ok = Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			if( !ok ) { success=false; errorMessage =stringTable[22]; return; }
			final Ensemble ensemble1 = ensemble;
		    final float ENERGY_CURVE_WINDOW=200;
	        Tools_Ensemble.computeEnergy(ensemble1, stringTable[6], ENERGY_CURVE_WINDOW);


			try{int traceHeaderIndex = Tools_Ensemble.isShotEnsemble(ensemble);
			int traceHeaderIndex1 = Tools_Ensemble.isReceiverEnsemble(ensemble);

			if(traceHeaderIndex1>=0){
			   // Receiver ensemble
				pointXEntry = ensemble.dictionary().getEntryIndex( stringTable[19], stringTable[25]);
		        pointYEntry = ensemble.dictionary().getEntryIndex( stringTable[19], stringTable[14]);
		        refXEntry = ensemble.dictionary().getEntryIndex( stringTable[7], stringTable[4]);
		        refYEntry = ensemble.dictionary().getEntryIndex( stringTable[7], stringTable[11]);
			}
			else if (traceHeaderIndex >= 0){
				// Shot ensemble
				refXEntry = ensemble.dictionary().getEntryIndex( stringTable[19], stringTable[4]);
				refYEntry = ensemble.dictionary().getEntryIndex( stringTable[19], stringTable[11]);
				pointXEntry = ensemble.dictionary().getEntryIndex( stringTable[7], stringTable[4]);
				pointYEntry = ensemble.dictionary().getEntryIndex( stringTable[7], stringTable[11]);
			}
			else { success=false; errorMessage =stringTable[10]; return;}
			}catch(Exception e){
				throw wrapException(e);
			}
			pointX = ensemble.trace(0).header().getDouble( pointXEntry);
	        pointY = ensemble.trace(0).header().getDouble( pointYEntry);
	        bestX = pointX;
	        bestY=pointY;


	        initialValue = weightedStackValue( ensemble, pointX, pointY);


	        bestValue  = initialValue;
			System.out.println(stringTable[12]+ Double.toString(bestValue));


			Project p = Project.instance();


			double range = 5000;
			 if( p.units_feet()) {
	            	range = 6000;
	            	falloff = 200;
	            	stepSize = 400;
	            }
	            else {
		            range = 2000;
		            falloff = 10;
		            stepSize = 100;
	            }

			 int numberOfSteps = (int)(0.5 + range/stepSize);

			double x1 = bestX;
			double y1 = bestY;

			  for( int iteration = 0 ; iteration < 6 ; iteration++ ) {
			            for( int xi = -numberOfSteps ; xi <= numberOfSteps ; xi++ ) {
			                for( int yi = -numberOfSteps; yi <= numberOfSteps; yi++) {
			                    double x = bestX + xi*stepSize;
			                    double y = bestY + yi*stepSize;
			                    double bestVal = weightedStackValue (ensemble, x, y);
			                    if( bestVal > bestValue ) {
			                    	bestValue = bestVal;
			                    	x1 = x;
			                    	y1 = y;
			                    }
			                }
			            }
			            System.out.println( String.format( stringTable[23], iteration, (float)stepSize, (float)bestValue));
			            // Move to next best location
			            bestX = x1;
			            bestY = y1;

			            // Shrink the step size for the next pass
			            stepSize *= 0.6;
			  }

			   double dx = bestX - pointX;
			        double dy = bestY - pointY;

			        double offset = Math.sqrt( dx*dx + dy*dy + 1.0E-6);
			        double azimuth = Math.atan2( dy, dx);

			  System.err.println(String.format( stringTable[15], (float)offset));




		        for( int i = 0 ; i < input.traceCount() ; i++ ) {
		                EnsembleTrace trin = input.trace(i);
		                try {
		                trin.header().putDouble( pointXEntry, pointX);
		                trin.header().putDouble( pointYEntry, pointY);
		                } catch(Exception ee){throw wrapException(ee);}
		        }
		        Tools_Ensemble.computeAzimuthAndOffset( input);

		        input.geometryCorrected = true;
		        input.correctionAzimuth =azimuth;
		        input.correctionDistance = offset;
		        input.correctedX = bestX;
		        input.correctedY = bestY;
		        success=true;
			}catch(Exception e){ ExceptionMonitor.add(e); success=false; errorMessage=e.getMessage();}
	   	 	try{
	   	 		if(Project.current()!=null){ setFlag(key+1); }
	   	 	}catch (Exception e) {
				throw wrapException(e);
			}
		    }
  protected double weightedStackValue( Ensemble ensemble, double x, double y ) {
		try{
		 int traceHeaderIndex = 0;
		 int traceHeaderIndex1 = 0;
		 int traceHeaderIndex2 = 0;
		 int traceHeaderIndex3 = 0;

		 for( int i = 0 ; i < ensemble.traceCount(); i++ ) {
		        EnsembleTrace trin = ensemble.trace(i);
		        try{trin.header().putDouble( pointXEntry, x);
		        trin.header().putDouble( pointYEntry, y);
		        } catch(Exception e){throw wrapException(e);}
		 }
		 Tools_Ensemble.computeAzimuthAndOffset(ensemble);

		 Project.instance().engines().compute(ensemble, outputKey, false);
		 double total = 0;

		 EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		 traceHeaderIndex = dictionary.addEntry( stringTable[27], stringTable[3], DataType.Double);

		 traceHeaderIndex1 = ensemble.dictionary().getEntryIndex( stringTable[5], outputKey);
		 traceHeaderIndex2 = ensemble.dictionary().getEntryIndex( stringTable[5], stringTable[8]);
		 traceHeaderIndex3 = ensemble.dictionary().getEntryIndex( stringTable[24], stringTable[26]);

		 int traceHeaderIndex4 = ensemble.dictionary().getEntryIndex( stringTable[1], stringTable[21]);
		 int traceHeaderIndex5= -9999;

		 if(ensemble.dictionary().containsEntry( stringTable[5], stringTable[21])){
			 traceHeaderIndex5 = ensemble.dictionary().getEntryIndex( stringTable[5], stringTable[21]);
		 }

		 for( int i = 0 ; i < ensemble.traceCount() ; i++ ) {
		        EnsembleTrace trin = ensemble.trace(i);
		        try{
		        	boolean b = ( trin.dead || trin.muted || trin.excluded ||
			                trin.header().getBool( traceHeaderIndex3) || trin.header().getBool( traceHeaderIndex4));
		        	if(!b){
		                double dx = x - trin.header().getDouble( refXEntry);
		                double dy = y - trin.header().getDouble( refYEntry);
		                double offset = Math.sqrt( 0.0001 + dx*dx + dy*dy );
		                double weight = falloff / (falloff + offset);

		                double amp =  trin.header().getDouble( traceHeaderIndex);

		                total += amp * weight ;
		        	}
		        }catch(Exception e){throw wrapException(e);}
		 }

		 return total;
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		 return 0;
	}

	 	@Override
	 	public int outputCount() {
	 		return 1;
	 	}

	 	 @Override
	     public boolean outputValid( int index ) throws Exception {
	 		 try{if(index!=0) { return false; }
	         return ensemble!=null; }catch(Exception e){throw wrapException(e);} }

	 	@Override
		public String outputName( int index ) throws Exception {
			try{if( index == 0) { return stringTable[17]; } 			}catch(Exception e){throw wrapException(e);}
			return stringTable[28];
		}

	 	@Override
	 	public Ensemble output(int ii) throws Exception {
	 		try{
	 		if(ii==0) { return ensemble; }
	 		return null;
	 		}catch(Exception e){throw wrapException(e);}
	 	}
	 	@Override
		 public void reloadEditorWidgetFromParams(){

	 	}
	 	public static void setFlag(int i) {
	 		flag = i;
	 	}

	 	public static int getFlag() {
	 		return flag;
	 	}

	 	public static int flowKey() {
	 		if (getFlag() == 0) {
	 			return 76;
	 		}
	 		return 0;
	 	}

	 	private static Exception wrapException(Exception e) {
	 		return e;
	 	}
}

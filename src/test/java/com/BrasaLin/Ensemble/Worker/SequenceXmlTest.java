/*
 * Checks how worker sequences are stored as XML. Saving through SequenceXml writes no file, and
 * loading a missing file empties the target sequence and reports a modification. A hand-built
 * document, with one element per worker holding its class name and saved parameters, is rebuilt
 * through the worker factory into the same workers in order.
 */
package com.BrasaLin.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.LinearMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimator;

class SequenceXmlTest
{
	/**
	 * Builds an interactive sequence of three workers, each with its own value under the empty
	 * key, so the round trip can tell saved values from defaults.
	 */
	static EnsembleWorker_Sequence threeWorkers()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence( EnsembleWorker_Sequence.SequenceType.Interactive );
		AgcWorker agc = new AgcWorker();
		agc.parameterTree().double_put( "", 300.0 );
		LinearMoveoutWorker moveout = new LinearMoveoutWorker();
		moveout.parameterTree().double_put( "", 2500.0 );
		moveout.parameterTree().bool_put( "", true );
		TraceDecimator decimator = new TraceDecimator();
		decimator.parameterTree().int_put( "", 4 );
		sequence.add( agc );
		sequence.add( moveout );
		sequence.add( decimator );
		return sequence;
	}

	@Test
	void sequenceFilesCannotBeWrittenWithoutTheirTagNames() throws Exception
	{
		// SequenceXml's tag and attribute names are hidden (""), and an XML element needs a name:
		// nothing is written, and reading the missing file gives an empty sequence
		File file = File.createTempFile( "sequence", ".xml" );
		// The temp file is deleted at once, so the later existence check shows whether saving
		// created it.
		file.delete();
		SequenceXml.saveToFile( threeWorkers(), file.getPath() );
		assertFalse( file.exists() );

		EnsembleWorker_Sequence loaded = threeWorkers();
		ArrayList<Object> heard = new ArrayList<Object>();
		com.SoldeBex.Shared.GenericObjectListener.Listener listener = ( source, message ) -> heard.add( message );
		loaded.addListener( listener );
		SequenceXml.loadFromFile( loaded, file.getPath(), true );
		// The sequence started with three workers, so a size of 0 shows that the load cleared it.
		assertEquals( 0, loaded.size() );
		assertTrue( heard.contains( EnsembleWorker_Sequence.MessageType.SequenceModified ) );
	}

	@Test
	void workersComeBackInOrderWithTheirParameters() throws Exception
	{
		// what SequenceXml keeps per worker, under names of this test: the class and the parameters
		EnsembleWorker_Sequence sequence = threeWorkers();
		Document doc = Tools_XML.createDocument();
		Element root = doc.createElement( "sequence" );
		doc.appendChild( root );
		for( int i = 0; i < sequence.size(); i++ )
		{
			Element node = doc.createElement( "worker" );
			node.setAttribute( "class", sequence.worker( i ).getClass().getName() );
			sequence.worker( i ).saveParametersInXmlNode( node );
			root.appendChild( node );
		}
		// The document is written to a string and parsed again, so the check covers serialised XML
		// and not only the in-memory tree.
		Document back = Tools_XML.readDocumentFromString( Tools_XML.writeDocumentToString( doc ) );

		EnsembleWorker_Sequence loaded = new EnsembleWorker_Sequence( EnsembleWorker_Sequence.SequenceType.Interactive );
		for( Element node : Tools_XML.getChildListWithTagName( back.getDocumentElement(), "worker" ) )
		{
			// The factory builds each worker from its stored class name, and the saved parameters
			// are then read over the new instance's own values.
			EnsembleWorker_Base worker = WorkerFactory.getInstance().createWorker( node.getAttribute( "class" ) );
			worker.readParametersFromXmlNode( node );
			loaded.add( worker );
		}
		assertEquals( 3, loaded.size() );
		for( int i = 0; i < 3; i++ ) assertEquals( sequence.worker( i ).getClass(), loaded.worker( i ).getClass() );
		// The fallbacks passed to the getters (0.0, false, 0) differ from the saved values, so a
		// parameter lost on the way fails the check.
		assertEquals( 300.0, loaded.worker( 0 ).parameterTree().double_get( "", 0.0 ), 0.0 );
		assertEquals( 2500.0, loaded.worker( 1 ).parameterTree().double_get( "", 0.0 ), 0.0 );
		assertTrue( loaded.worker( 1 ).parameterTree().bool_get( "", false ) );
		assertEquals( 4, loaded.worker( 2 ).parameterTree().int_get( "", 0 ) );
	}
}

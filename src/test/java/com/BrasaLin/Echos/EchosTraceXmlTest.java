package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.w3c.dom.DOMException;

import com.BrasaLin.Seismic.Echos.EchoSupport;
import com.SoldeBex.Ensemble.Ensemble;

// The 001 part: EchosLibrary opens the local survey, EchosTraceXml writes and
// reads trace references and fills ensembles from the trace files.
public class EchosTraceXmlTest
{
	@Test
	public void referenceAndTraces() throws Exception
	{
		File folder = LocalSurvey.write();
		XtParadigmSurvey survey = EchosLibrary.openSurvey( folder.getParent() + File.separator, folder.getName(), 0 );
		assertTrue( survey.getStatus(), survey.getErrorMessage() );
		assertEquals( LocalSurvey.LINES, survey.getLineCount() );
		assertEquals( LocalSurvey.lineValue( 2 ), EchosLibrary.findLineValue( 2, survey ) );
		assertEquals( LocalSurvey.RECORDS, survey.getFileRecList().size() );
		XtParadigmFileRec record = survey.getFileRecList().get( 2 );
		assertEquals( LocalSurvey.traceId( 2 ), record.getTraceId() );

		// The tag and attribute names are hidden strings, "": no XML element can
		// carry them, so no reference is written, and any reference read gives
		// the values a TraceInfo starts with.
		assertThrows( DOMException.class, () -> EchosTraceXml.encodeTraceHeader( record, "L1", "S1", 7 ) );
		TraceInfo info = EchosTraceXml.parseTraceInfo( "<trace line=\"L1\" survey=\"S1\"/>" );
		assertEquals( "", info.line );
		assertEquals( "", info.survey );
		assertEquals( -1, info.channel );
		assertThrows( Exception.class, () -> EchosTraceXml.parseTraceSource( "<trace/>", new EchoSupport() ) );

		// the traces a reference to the record points to: its trace file
		TraceSource source = new TraceSource( new EchoSupport(), new XtParadigmTraceFile( record ), "L1", "S1",
				record.getFileName(), record.getTraceId(), 7, record.getLocalChannel() );
		Ensemble ensemble = new Ensemble();
		assertTrue( source.fillEnsemble( ensemble ) );
		assertEquals( LocalSurvey.TRACES, ensemble.traceCount() );
		for( int k = 0; k < LocalSurvey.TRACES; k++ ) LocalSurvey.assertTrace( ensemble, k, 2, k );
		LocalSurvey.assertOffsets( ensemble, 2 );

		// traces read by index are kept (an index outside the file is passed over)
		Ensemble read = new Ensemble();
		assertTrue( EchosTraceXml.readTraces( new XtParadigmTraceFile( record ), new EchoSupport(), read,
				new long[]{ 3, 1, 9 }, 3, true, true, new float[LocalSurvey.SAMPLES] ) );
		assertEquals( 2, read.traceCount() );
		LocalSurvey.assertTrace( read, 0, 2, 3 );
		LocalSurvey.assertTrace( read, 1, 2, 1 );
	}
}

package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.w3c.dom.DOMException;

import com.BrasaLin.Seismic.Echos.TraceLayout;
import com.SoldeBex.Ensemble.Ensemble;

// The 002 part: EchosNativeBridge opens the local survey, EchosXml writes and
// reads trace references and fills ensembles from the trace files.
public class EchosXmlTest
{
	@Test
	public void referenceAndTraces() throws Exception
	{
		File folder = LocalSurvey.write();
		XtParadigmSurvey survey = EchosNativeBridge.openSurvey( folder.getParent() + File.separator, folder.getName(), 0 );
		assertTrue( survey.isOpen(), survey.getErrorMessage() );
		assertEquals( LocalSurvey.LINES, survey.getLineCount() );
		assertEquals( LocalSurvey.lineValue( 3 ), EchosNativeBridge.lookupLineValue( 3, survey ) );
		assertEquals( LocalSurvey.lineValue( 1 ), EchosNativeBridge.getSurveyKey( 1, survey ) );
		assertEquals( LocalSurvey.RECORDS, survey.getFileRecList().size() );
		XtParadigmFileRec record = survey.getFileRecList().get( 4 );
		assertEquals( LocalSurvey.traceId( 4 ), record.getId() );

		// The tag and attribute names are hidden strings, "": no reference is
		// written, and any reference read gives the values a ParsedTraceHeader
		// starts with.
		assertThrows( DOMException.class, () -> EchosXml.recordToXml( record, folder.getName(), folder.getParent(), 7 ) );
		ParsedTraceHeader header = EchosXml.parseTraceHeader( "<trace file=\"S1\"/>" );
		assertEquals( "", header.file );
		assertEquals( -1, header.index );
		assertThrows( Exception.class, () -> EchosXml.parseTraceGather( "<trace/>", new TraceLayout() ) );
		assertThrows( Exception.class, () -> EchosXml.parseTraceFileById( "<trace/>" ) );

		// the traces a reference to the record points to: its trace file
		TraceGather gather = new TraceGather( new TraceLayout(), new XtParadigmTraceFile( record ), folder.getParent(),
				folder.getName(), record.getLine(), record.getId(), 7, record.getIndex() );
		Ensemble ensemble = new Ensemble();
		assertTrue( gather.fillEnsemble( ensemble ) );
		assertEquals( LocalSurvey.TRACES, ensemble.traceCount() );
		for( int k = 0; k < LocalSurvey.TRACES; k++ ) LocalSurvey.assertTrace( ensemble, k, 4, k );
		LocalSurvey.assertOffsets( ensemble, 4 );

		// traces read by index are kept (an index outside the file is passed over)
		Ensemble read = new Ensemble();
		assertTrue( EchosXml.readTraces( new XtParadigmTraceFile( record ), new TraceLayout(), read,
				new long[]{ -1, 2, 0 }, 3, true, true, new float[LocalSurvey.SAMPLES] ) );
		assertEquals( 2, read.traceCount() );
		LocalSurvey.assertTrace( read, 0, 4, 2 );
		LocalSurvey.assertTrace( read, 1, 4, 0 );
	}
}

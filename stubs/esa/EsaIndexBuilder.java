package esa;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.lucene.analysis.SimpleAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Stand-in for the ESA concept index, which is made from Wikipedia and can't be had here. Writes a
 * Lucene 3.5 index with one document per text file of a folder (one concept a file), its lower-cased
 * words in the field "token" with term vectors, as LuceneVectorReader reads it.
 * Arguments: the folder of concept files, the index folder.
 */
public class EsaIndexBuilder {

	public static void main(String[] args) throws Exception {
		IndexWriter writer = new IndexWriter(FSDirectory.open(new File(args[1])),
				new IndexWriterConfig(Version.LUCENE_35, new SimpleAnalyzer(Version.LUCENE_35)).setOpenMode(OpenMode.CREATE));
		for (File concept : new File(args[0]).listFiles()) {
			Document document = new Document();
			document.add(new Field("token", new String(Files.readAllBytes(concept.toPath()), StandardCharsets.UTF_8),
					Field.Store.NO, Field.Index.ANALYZED, Field.TermVector.YES));
			writer.addDocument(document);
		}
		writer.close();
	}
}

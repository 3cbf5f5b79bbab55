/*
 * Turns the text form of a VorbisComment into a map from upper-cased field names to values, with
 * German umlauts in values written out as two letters. Parsing runs once in the constructor, and
 * the picture list is kept as given.
 */
package app.audio.codec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

public class VorbisCommentParser {

	private final HashMap<String, String> fields;
	private final ArrayList<Picture> pictures;

	private static final HashMap<String, String> umlautReplacements;

	static {
		umlautReplacements = new HashMap<>();
		umlautReplacements.put("\u00c4", "Ae");
		umlautReplacements.put("\u00e4", "ae");
		umlautReplacements.put("\u00d6", "Oe");
		umlautReplacements.put("\u00f6", "oe");

		umlautReplacements.put("\u00dc", "Ue");
		umlautReplacements.put("\u00fc", "ue");
	}

	public VorbisCommentParser(VorbisComment vorbisComment, ArrayList<Picture> pictures) {
		this.fields = new HashMap<>();

		this.pictures = pictures;
		parse(vorbisComment);
	}

	private void parse(VorbisComment vorbisComment) {
		BufferedReader reader = new BufferedReader(new StringReader(vorbisComment.toString()));

		try {
			String line = reader.readLine();
			while (line != null) {
				// Lines without exactly one value part are skipped: "A=b=c" splits into three, and
				// "TITLE=" into one, because split drops trailing empty strings.
				String[] vorbisSplit = line.split("=");
				if (vorbisSplit.length == 2) {
					vorbisSplit[0] = vorbisSplit[0].trim();
					vorbisSplit[1] = vorbisSplit[1].trim();
					// Replace umlauts in the value
					for (String key : umlautReplacements.keySet()) {
						// replaceAll reads each key as a regex, but these letters have no regex
						// meaning, so they match literally: "Müller" becomes "Mueller".
						vorbisSplit[1] = vorbisSplit[1].replaceAll(key, umlautReplacements.get(key));
					}

					// Any name containing "vorbiscomment (", in any case, is not stored.
					if (!vorbisSplit[0].toLowerCase().contains("vorbiscomment (")) {
						// A repeated name overwrites the earlier value, so of two ARTIST lines
						// only the last is kept.
						fields.put(vorbisSplit[0].trim().toUpperCase(), vorbisSplit[1].trim());
					}
				}

				line = reader.readLine();
			}
		} catch (IOException ex) {
		}
	}

}

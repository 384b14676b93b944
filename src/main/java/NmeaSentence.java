public final class NmeaSentence {
	private String sentence;
	private String sentenceType = "";
	/**
	 * Holds the positions of '$', each ',' and '*'. Field k is the text between starts k and k+1,
	 * and unused slots are -1.
	 */
	private int fieldStarts[] = new int[30];
	private boolean valid = false;
	
	public final boolean parse(String text) {
		sentence = text;
		// State is reset first, so a failed parse leaves no stale fields.
		valid = false;
		sentenceType = "";
		for (int i = 0; i < fieldStarts.length; ++i) {
			fieldStarts[i] = -1;
		}

		int checksum = 0;
		int fieldIndex = 0;
		String checksumHexDigits = "";
		for (int i = 0; i < sentence.length(); ++i) {
			char c = sentence.charAt(i);
			if (c == '$') {
				fieldStarts[fieldIndex++] = i;
				if (i != 0) {
					// A '$' anywhere except the first character rejects the sentence.
					return false;
				}
			} else {
				if (c == ',') {
					fieldStarts[fieldIndex++] = i;
				}
				
				if (c == '*') {
					fieldStarts[fieldIndex] = i;
					try {
						// Exactly two characters must follow '*'. Otherwise the sentence is
						// rejected.
						checksumHexDigits = sentence.substring(i + 1, i + 3);
					} catch (IndexOutOfBoundsException nea) {
						return false;
					}
					break;
				}
				// The XOR covers everything after '$' up to '*', commas included.
				checksum ^= c;
				// Keeps room for the '*' slot and for the index + 1 read in getField.
				if (fieldIndex >= fieldStarts.length - 2) {
					return false;
				}
			}
		}

		String checksumString = Integer.toHexString(checksum).toUpperCase();
		if (checksumString.length() == 1) {
			// Pads to two digits, so a checksum of 0x0A compares as "0A".
			checksumString = '0' + checksumString;
		}
		// Without a '*' the digits stay empty and the sentence is invalid.
		valid = checksumString.equals(checksumHexDigits.toUpperCase());
		// Set even when the checksum fails.
		sentenceType = getField(0);
		return valid;
	}

	/**
	 * Tests whether this sentence is of the given type.
	 */
	public final boolean isType(final String name) {
	    return sentenceType.equals(name);
	}	

	/**
	 * Gets a field from this record by index using zero based indexing. The
	 * command returns "" if the field is not present in the NMEA sentence.
	 * 
	 * @param index
	 *            Index of the field
	 * @return the value of the field
	 */
	public final String getField(final int index) {
		try {
			return sentence.substring(fieldStarts[index] + 1, fieldStarts[index + 1]);
		} catch (IndexOutOfBoundsException iobe) {
			// Missing, out-of-range and negative indexes all yield "".
			return "";
		}
	}

	/**
	 * Gets a float field from this record by index.
	 * @param index index this value in the given NMEA sentence
	 * @return the value of the field.
	 */
	public final float getFloatField(final int index) {
		try {
			return Float.parseFloat(getField(index));
		} catch (NumberFormatException e) {
			// Empty or non-numeric fields give NaN.
			return Float.NaN;
		}
	}
	
	public final String toString() {
		return sentence;
	}
}

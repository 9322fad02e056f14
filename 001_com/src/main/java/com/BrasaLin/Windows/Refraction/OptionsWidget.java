package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.ViewType;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.JDBC.JdbcWidgetBase;

/**
 *
 * Application frame showing a JDBC table for the refraction options,
 * opened with the geometry view type
 */

public class OptionsWidget extends JdbcWidgetBase implements ApplicationFrame2
{
	@Override
	public String getTitle() {
		return strings[3];
	}

	@Override
	public String getHelpTopic() {
		return strings[1];
	}

	@Override
	public String getIconName() {
		return strings[2];
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	public OptionsWidget()
	{
		super( RefractionSession.getInstance().getDatabase(), strings[0], 
			ViewType.Geometry);
	}

	private static final String[] strings;
	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;

		outer:
		while (true) {
			int key = 42;

			position++;
			if (position + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); strings = decoded; break; }
			String chunk = data.substring(position, position + chunkLength);
			int stage = -1;

			while (true) {
				char[] array = chunk.toCharArray();

				for (int index = 0; index < array.length; index++) {
					int mask;

					switch (index % 7) {
						case 0:
							mask = 66;
							break;

						case 1:
							mask = 56;
							break;

						case 2:
							mask = 10;
							break;

						case 3:
							mask = 83;
							break;

						case 4:
							mask = 70;
							break;

						case 5:
							mask = 46;
							break;

						default:
							mask = 32;
							break;
					}

					array[index] = (char)(array[index] ^ (key ^ mask));
				}

				String value = new String(array).intern();

				switch (stage) {
					case 0:
						decoded[count++] = value;

						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							break;
						}

						strings = decoded;
						break outer;

					default:
						decoded[count++] = value;

						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							continue outer;
						}

						data = "";
						dataLength = "".length();
						chunkLength = '\n';
						position = -1;
						break;
				}

				key = 24;
				position++;
				chunk = data.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}

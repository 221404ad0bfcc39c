package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Reads the GL stand-in's draws back: the frames, and the text drawn inside each of them. */
class Screen {
	@SuppressWarnings("unchecked")
	static List<DrawFrame> frames(DeviceInfoExEffect effect) throws Exception {
		Field f = DeviceInfoExEffect.class.getDeclaredField("mLstFrames");
		f.setAccessible(true);
		return (List<DrawFrame>) f.get(effect);
	}

	// the character that a glyph model shows, or 0
	static char glyph(int id) {
		if (id >= 6 && id <= 15)
			return (char) ('0' + id - 6);
		if (id >= 18 && id <= 43)
			return (char) ('A' + id - 18);
		int i = List.of(58, 72, 79, 80, 83, 78).indexOf(id);
		return i < 0 ? 0 : "%.:-°!".charAt(i);
	}

	// the glyphs drawn at z = 15 inside f, row by row from the top, the rows joined by '|'
	static String text(GL10Stub stub, DrawFrame f) {
		List<GL10Stub.Drawn> in = new ArrayList<>();
		for (GL10Stub.Drawn d : stub.drawn)
			if (d.z == 15 && glyph(d.id) != 0 && f.CheckArea(d.x, d.y))
				in.add(d);
		in.sort(Comparator.comparingDouble((GL10Stub.Drawn d) -> -d.y).thenComparingDouble(d -> d.x));
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < in.size(); i++)
			s.append(i > 0 && in.get(i).y != in.get(i - 1).y ? "|" : "").append(glyph(in.get(i).id));
		return s.toString();
	}

	// the number drawn before the first '%'
	static int level(String text) {
		String s = text.substring(0, text.indexOf('%'));
		return Integer.parseInt(s.substring(s.lastIndexOf('|') + 1));
	}
}

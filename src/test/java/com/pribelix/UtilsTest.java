/*
 * Checks in one test how stored questions are grouped by level and replaced by id, plus
 * coolFormat's rounding and that the progress record keeps the highest score.
 */
package com.pribelix;

import static org.junit.Assert.assertEquals;

import com.pribelix.helpers.Utils;
import com.pribelix.model.MyGameProgress;
import com.pribelix.model.Nivel;
import com.pribelix.model.Pregunta;

import java.util.ArrayList;

import org.junit.Test;

public class UtilsTest extends Base {

	@Test
	public void nivelesEnOrdenSustitucionPorIdYRecord() throws Exception {
		// The second load moves question 3 from level 3 to level 1 with an image, so level 1 holds
		// questions 2 and 3 and level 3 only question 1; index 0 is level 1 and index 1 is level
		// 3.
		guardarPreguntas("{preguntas:[" + pregunta(1, "a", "", 3) + "," + pregunta(2, "b", "", 1) + "," + pregunta(3, "c", "", 3) + "]}");
		guardarPreguntas("{preguntas:[" + pregunta(3, "nueva", "p.png", 1) + "]}");
		String img = servidor.url() + "/api/img/";

		ArrayList<Nivel> niveles = Utils.cargaPreguntas(context);
		assertEquals(2, niveles.size());
		assertEquals(2, niveles.get(0).getPreguntasNivel().size());
		Pregunta p = niveles.get(0).getPreguntasNivel().get(3);
		assertEquals("nueva", p.getPregunta_txt());
		// Image names are stored with the server's image address prefixed.
		assertEquals(img + "p.png", p.getPregunta_img());
		assertEquals(2, p.getRespuestas().size());
		assertEquals("No", p.getRespuestas().get(1).getRespuesta_txt());
		assertEquals("", niveles.get(0).getPreguntasNivel().get(2).getPregunta_img());
		assertEquals(1, niveles.get(1).getPreguntasNivel().size());
		assertEquals("a", niveles.get(1).getPreguntasNivel().get(1).getPregunta_txt());

		// 999 stays as it is; 1250 is cut, not rounded, to 1.2k.
		assertEquals("999", Utils.coolFormat(999, 0));
		assertEquals("1.2k", Utils.coolFormat(1250, 0));

		MyGameProgress progreso = new MyGameProgress();
		progreso.guardarPuntuacion(12);
		progreso.guardarPuntuacion(5);
		assertEquals(12, progreso.getPuntuacion());
	}
}

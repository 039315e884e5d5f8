package ixvilor.movil.simrocaevaluacion;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubirDatosTest {

    private SubirDatos abrir() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(SubirDatos.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SubirDatos.class, launch).setup().get();
    }

    @Test
    public void cuentaLosRegistrosSinSubir() {
        Registros.nuevo("111", "2026-03-01", 2, 1);
        Registros.nuevo("111", "2026-03-02", 2, 1);
        Registros.nuevo("111", "2026-03-03", 1, 1);

        SubirDatos act = abrir();

        assertEquals("Hay un total de 2 registros sin subir",
                ((TextView) act.findViewById(R.id.lblConteo)).getText().toString());
    }
}

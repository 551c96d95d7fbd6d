// Stand-in for MediaRouter's route chooser dialog: lists the stand-in Cast device; choosing it starts a session.
package androidx.mediarouter.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import castsession.CastHub;

public class d_2 extends Dialog {
    public final S0.G_2 k = new S0.G_2();
    public final a_2 l = new a_2();
    public S0.x_2 m = S0.x_2.b(new Bundle());
    public boolean z;
    public final ArrayAdapter<String> routes;

    public d_2(Context context) {
        super(context);
        setTitle("Enviar a");
        routes = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(routes);
        list.setOnItemClickListener((parent, view, position, id) -> {
            CastHub.shared.sessions.start(routes.getItem(position));
            dismiss();
        });
        setContentView(list);
        j();
    }

    // Routes that match the selector: the stand-in device, when the run names one.
    public void j() {
        routes.clear();
        CastHub hub = CastHub.shared;
        if (hub != null && hub.device != null && m.a.contains("com.google.android.gms.cast.CATEGORY_CAST")) {
            routes.add(hub.device);
        }
    }
}

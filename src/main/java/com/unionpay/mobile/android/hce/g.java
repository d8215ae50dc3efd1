/*
 * Handler callback that dispatches on message codes 2001, 2002, 2003, 2005 and 2006 to its owner
 * a, updating entries the owner holds in u and v under a string key. It always returns false, so
 * the Handler's own handleMessage still runs afterwards.
 */
package com.unionpay.mobile.android.hce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class g implements Handler.Callback {
    final f a;

    g(f owner) {
        this.a = owner;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch(message.what) {
            case 2001:
                f.access$3200(this.a);
                this.a.b();
                break;
            case 2002:
                String name = (String)message.obj;
                f.access$3400(this.a, name);
                break;
            case 2003:
                Bundle bundle = (Bundle)message.obj;
                if(bundle != null) {
                    String pkgName = bundle.getString("pkgName");
                    boolean success = bundle.getBoolean("success");
                    String result = bundle.getString("result");
                    String reserved = bundle.getString("reserved");
                    com.unionpay.mobile.android.utils.j.c("yitong", "result: " + result);
                    d record = (d)this.a.u.get(pkgName);
                    // A missing record is created here, so the put below always stores an entry
                    // for the package name.
                    if(record == null) {
                        record = new d(pkgName);
                    }

                    // Result and reserved strings are copied only on success, but e() is called
                    // either way.
                    if(success) {
                        record.a(result);
                        record.b(reserved);
                    }

                    record.e();
                    this.a.u.put(pkgName, record);
                    f.access$3400(this.a, pkgName);
                }
                break;
            case 2005:
            case 2006:
                String key = (String)message.obj;
                // Both codes expect the key to already have entries in u and v; each entry gets
                // f() and is put back under the same key.
                d entry = (d)this.a.u.get(key);
                l item = (l)this.a.v.get(key);
                entry.f();
                this.a.u.put(key, entry);
                item.f();
                this.a.v.put(key, item);
                f.access$3400(this.a, key);
                break;
            default:
                break;
        }

        return false;
    }
}

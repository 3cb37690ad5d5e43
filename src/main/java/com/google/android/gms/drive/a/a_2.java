package com.google.android.gms.drive.a;

import com.google.android.gms.b.jt;
import com.google.android.gms.b.ju;
import com.google.android.gms.b.jv;
import com.google.android.gms.b.jw;
import com.google.android.gms.b.ka;

import java.io.UnsupportedEncodingException;

/**
 * Five fields with defaults a=1, b="", c=-1, d=-1 and e=-1; of these, only e is left out of the
 * output while it holds its default.
 */
public final class a_2
extends jw {
    public int a = 1;
    public String b = "";
    public long c = -1;
    public long d = -1;
    public int e = -1;

    public a_2() {
        this.f = null;
        this.B = -1;
    }

    @Override
    protected final int a() {
        // Must add up the same fields that a(ju) writes, so field 5 is counted only under the same
        // e != -1 test.
        int superSize = super.a();
        int withFirst = superSize + ju.b(1, this.a);
        int withSecond = withFirst + ju.b(2, this.b);
        int size = withSecond + ju.e(3, this.c) + ju.e(4, this.d);
        if (this.e != -1) {
            size += ju.b(5, this.e);
        }
        return size;
    }

    @Override
    public final ka a(jt input) throws jv, UnsupportedEncodingException {
        int tag;
        // reads fields until the end of input or an unknown field that cannot be kept
        while ((tag = input.a()) != 0) {
            // Each tag is the field number times 8 plus the wire type, e.g. 18 = 2*8 + 2 for the
            // string, and 40 = 5*8 + 0 for e.
            if (tag == 8) {
                this.a = input.b();
                continue;
            }
            if (tag == 18) {
                this.b = input.d();
                continue;
            }
            if (tag == 24) {
                this.c = input.e();
                continue;
            }
            if (tag == 32) {
                this.d = input.e();
                continue;
            }
            if (tag == 40) {
                this.e = input.b();
                continue;
            }
            if (!this.a(input, tag)) break;
        }
        return this;
    }

    @Override
    public final void a(ju output) throws jv {
        output.a(1, this.a);
        output.a(2, this.b);
        output.c(3, this.c);
        output.c(4, this.d);
        if (this.e != -1) {
            output.a(5, this.e);
        }
        super.a(output);
    }

    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof a_2)) {
            return false;
        }
        a_2 other = (a_2)object;
        if (this.a != other.a) {
            return false;
        }
        if (this.b == null) {
            if (other.b != null) {
                return false;
            }
        } else if (!this.b.equals(other.b)) {
            return false;
        }
        if (this.c != other.c) {
            return false;
        }
        if (this.d != other.d) {
            return false;
        }
        if (this.e != other.e) {
            return false;
        }
        // A null f and an f whose b() returns true are treated as equal to each other.
        if (this.f != null && !this.f.b()) {
            return this.f.equals(other.f);
        }
        return other.f == null || other.f.b();
    }

    public final int hashCode() {
        int hash = this.getClass().getName().hashCode();
        int first = this.a;
        int prefix = 31 * (31 * (hash + 527) + first);
        int secondHash = this.b == null ? 0 : this.b.hashCode();
        // Each long is folded as (int)(x ^ x >>> 32); the default -1 folds to 0, since the high
        // and low halves cancel.
        int result = 31 * (31 * (((secondHash + prefix) * 31 + (int)(this.c ^ this.c >>> 32)) * 31 + (int)(this.d ^ this.d >>> 32)) + this.e);
        // Uses the same rule as equals(), so equal objects also get equal hash codes.
        hash = this.f != null && !this.f.b() ? this.f.hashCode() : 0;
        return result + hash;
    }
}

/*
 * Holds a protobuf nano message of five fields: int a, string b, longs c and d, and int e, with
 * defaults 1, empty, -1, -1 and -1. Serialization always emits fields 1 to 4 in number order and
 * emits field 5 only for a non-default e, then appends extension and unknown data through the
 * superclass. mergeFrom reads the same tags back, and equals and hashCode cover all five fields
 * plus unknown data.
 */
package com.google.android.gms.drive.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class a_2
extends ExtendableMessageNano<a_2> {
    public int a = 1;
    public String b = "";
    public long c = -1;
    public long d = -1;
    public int e = -1;

    public a_2() {
        // A cachedSize of -1 marks the serialized size as not yet computed, and a null
        // unknownFieldData means no unknown fields have been kept.
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        // Must add up the same fields that writeTo writes, so field 5 is counted only under the same
        // e != -1 test.
        int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt32Size(1, this.a) + CodedOutputByteBufferNano.computeStringSize(2, this.b) + CodedOutputByteBufferNano.computeInt64Size(3, this.c) + CodedOutputByteBufferNano.computeInt64Size(4, this.d);
        if (this.e != -1) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, this.e);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        int tag;
        // reads fields until the end of input or an unknown field that cannot be kept
        while ((tag = input.readTag()) != 0) {
            // Each tag is the field number shifted left three bits plus the wire type. So 8 is
            // field 1 as a varint, 18 is field 2 length-delimited (2*8+2), and 24, 32 and 40 are
            // fields 3 to 5 as varints.
            if (tag == 8) {
                this.a = input.readInt32();
                continue;
            }
            if (tag == 18) {
                this.b = input.readString();
                continue;
            }
            if (tag == 24) {
                this.c = input.readInt64();
                continue;
            }
            if (tag == 32) {
                this.d = input.readInt64();
                continue;
            }
            if (tag == 40) {
                // Reading an explicit -1 leaves e equal to its default, so it will not be written
                // back out.
                this.e = input.readInt32();
                continue;
            }
            if (!this.storeUnknownField(input, tag)) break;
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeInt32(1, this.a);
        output.writeString(2, this.b);
        output.writeInt64(3, this.c);
        output.writeInt64(4, this.d);
        if (this.e != -1) {
            output.writeInt32(5, this.e);
        }
        // Extension and unknown field data follow the known fields, matching the
        // super.computeSerializedSize term counted in the size.
        super.writeTo(output);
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
        // A null unknownFieldData and an empty one are treated as equal to each other.
        if (this.unknownFieldData != null && !this.unknownFieldData.isEmpty()) {
            return this.unknownFieldData.equals(other.unknownFieldData);
        }
        return other.unknownFieldData == null || other.unknownFieldData.isEmpty();
    }

    public final int hashCode() {
        // 527 is 17*31, the usual hash seed; each field is then folded in with a multiplier of 31.
        int prefix = 31 * (31 * (this.getClass().getName().hashCode() + 527) + this.a);
        int secondHash = this.b == null ? 0 : this.b.hashCode();
        // Each long is folded as its high word XOR its low word, so the default c = -1 contributes
        // (int)(0xFFFFFFFFFFFFFFFF ^ 0x00000000FFFFFFFF) = 0.
        int result = 31 * (31 * (((secondHash + prefix) * 31 + (int)(this.c ^ this.c >>> 32)) * 31 + (int)(this.d ^ this.d >>> 32)) + this.e);
        // Null and empty unknown data both add 0, which keeps hashCode consistent with equals,
        // since equals treats them alike.
        return result + (this.unknownFieldData != null && !this.unknownFieldData.isEmpty() ? this.unknownFieldData.hashCode() : 0);
    }
}

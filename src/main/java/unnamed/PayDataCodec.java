/*
 * Frames a key/value pair as length-prefixed byte blocks and reads it back, with the body
 * optionally compressed via GzipUtils and encrypted via TripleDesCrypto. encodePacket builds the
 * frame with encodePackets, adding the RsaEncryptor-wrapped key when encrypted, and returns it
 * with a flag telling whether compression took effect; decodePacket reverses head and body using
 * the same instance key and that flag.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Locale;

public final class PayDataCodec {
	/**
	 * Created once per instance; encodePacket sends it RSA-wrapped and decodePacket decrypts
	 * bodies with it.
	 */
	public String key;
	public boolean encrypted;

	public PayDataCodec(boolean encrypted) {
		this.encrypted = encrypted;
		this.key = KeyProvider.createKey();
	}

	/**
	 * Reads a five-digit ASCII length and head bytes, then a five-digit length and body bytes;
	 * body length 0 leaves body null. An exception stops parsing but keeps what was read, and null
	 * is returned only when neither part was read.
	 */
	public final KeyValuePair decodePacket(FlaggedPayload payload) {
		String head = null;
		String body = null;
		ByteArrayInputStream input = null;
		try {
			input = new ByteArrayInputStream(payload.data);
			byte[] lenBlock1 = new byte[5];
			input.read(lenBlock1);
			int len1 = Integer.parseInt(new String(lenBlock1));
			byte[] dataBlock1 = new byte[len1];
			input.read(dataBlock1);
			head = new String(dataBlock1);
			byte[] lenBlock2 = new byte[5];
			input.read(lenBlock2);
			int len2 = Integer.parseInt(new String(lenBlock2));
			if (len2 > 0) {
				byte[] dataBlock2 = new byte[len2];
				input.read(dataBlock2);
				byte[] bodyBytes = dataBlock2;
				if (this.encrypted) {
					bodyBytes = TripleDesCrypto.decrypt(this.key, dataBlock2);
				}

				if (payload.success) {
					bodyBytes = GzipUtils.decompress(bodyBytes);
				}

				body = new String(bodyBytes);
			}
		} catch (Exception e) {
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception e1) {
			}
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
			}
		}
		if ((head == null) && (body == null)) {
			return null;
		}
		return new KeyValuePair(head, body);
	}

	/**
	 * Each packet gets its length as five zero-padded digits: a 12-byte packet becomes "00012"
	 * plus its bytes. No packets or a write failure gives null; lengths over 99999 print more
	 * digits than decodePacket's five-byte prefix reads.
	 */
	public static byte[] encodePackets(byte[]... packets) {
		byte[] data;
		if (packets.length == 0) {
			data = null;
		} else {
			ByteArrayOutputStream output = null;
			DataOutputStream stream = null;
			try {
				output = new ByteArrayOutputStream();
				stream = new DataOutputStream(output);
				int i = 0;
				while (i < packets.length) {
					stream.write(String.format(Locale.US, "%05d", Integer.valueOf(packets[i].length)).getBytes(
							));
					stream.write(packets[i]);
					++i;
				}

				stream.flush();
				data = output.toByteArray();
			} catch (Exception e) {
				data = null;
			} finally {
				try {
					if (output != null) {
						output.close();
					}
				} catch (Exception e) {
				}
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return data;
	}

	public final FlaggedPayload encodePacket(KeyValuePair pair, boolean compress) {
		byte[] packet;
		byte[] head = pair.key.getBytes();
		byte[] body = pair.value.getBytes();
		if (compress) {
			try {
				body = GzipUtils.compress(body);
			} catch (Exception e) {
				// On compression failure the raw body is sent and the flag is cleared, so the
				// receiver is not told to decompress.
				compress = false;
			}
		}

		if (this.encrypted) {
			packet = encodePackets(head, RsaEncryptor.rsaEncrypt(this.key, ConfigKeys.rsaPublicKey), TripleDesCrypto.encrypt(
					this.key, body));
		} else {
			packet = encodePackets(head, body);
		}

		return new FlaggedPayload(compress, packet);
	}
}

package com.ixrorex.shouxiner.im;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Packets pushed over the IM connection: a message with a body is shown as a notification.
 */
public class ShouxinerPacketListener implements PacketListener {
	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof Message) {
			Message msg = (Message) packet;
			if (msg.getType() != Message.Type.error && msg.getBody() != null) {
				NotificationManager.showMessage(msg);
			}
		}
	}
}

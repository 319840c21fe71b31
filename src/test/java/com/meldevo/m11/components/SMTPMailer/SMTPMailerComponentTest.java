/*
 * Runs SMTPMailerComponent end to end against an in-process GreenMail SMTP server on a dynamic
 * port. Host, port and sender address are written to storage, and the component is wired both ways
 * to an EventBus. A recipient is then registered for ShutdownStarting, and posting that event must
 * deliver one mail with the expected recipient, sender and subject.
 */
package com.meldevo.m11.components.SMTPMailer;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.EventBus;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.ds.events.flexEvents.shutdown.ShutdownStarting;
import com.meldevo.m11.ds.services.SMTPMailer.RegisterForEvent;
import com.meldevo.m11.ds.services.SMTPMailer.SmtpCheckServerIdentityEnabled;
import com.meldevo.testutil.AgentSetup;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SMTPMailerComponentTest
{
    @TempDir
    Path theDir;

    @Test
    void registeredRecipientIsMailedWhenItsEventOccurs() throws Exception
    {
        // Prepares a temporary ini file through AgentSetup before any component is built.
        AgentSetup.temporaryIniFile();
        GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        server.start();
        try {
            HashPermanentStorage storage = new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString());
            storage.writeData(SMTPMailerComponent.kComponentId, "SMTPMailHostAddress", "localhost");
            // The dynamic port is known only after server.start(), so it is written after startup.
            storage.writeData(SMTPMailerComponent.kComponentId, "SMTPPort", server.getSmtp().getPort());
            storage.writeData(SMTPMailerComponent.kComponentId, "MailOriginatingAddress", "agent@localhost");

            EventBus bus = new EventBus();
            SMTPMailerComponent mailer = new SMTPMailerComponent();
            mailer.init(storage);
            mailer.registerEventProducer(bus);
            // Wiring runs in both directions: the mailer knows the bus as its producer, and the
            // bus delivers events to the mailer.
            bus.registerEventConsumer(mailer);
            mailer.start();
            // with no stored setting, a TLS server's host name is checked
            assertEquals("true", mailer.get(SmtpCheckServerIdentityEnabled.kOid).getValue());
            // The registration value is the event oid and the address joined by a comma, e.g.
            // "<ShutdownStarting oid>,ops@localhost".
            assertTrue(mailer.set(RegisterForEvent.kOid, ShutdownStarting.kOid + ",ops@localhost").wasSuccessful());

            bus.update(new Event(ShutdownStarting.kOid));
            // Waits up to ten seconds for exactly one message to arrive.
            assertTrue(server.waitForIncomingEmail(10000, 1));
            MimeMessage mail = server.getReceivedMessages()[0];
            assertEquals("ops@localhost", mail.getAllRecipients()[0].toString());
            assertEquals("agent@localhost", mail.getFrom()[0].toString());
            assertEquals(ShutdownStarting.kOid.toString(), mail.getSubject());
            mailer.stop();
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}

/*
 * Checks that EventProducerAdapter keeps its consumers per event: two consumers of the same event
 * register, removing one must leave the other as the node found for that event, and removing both
 * must leave no node at all.
 */
package com.meldevo.m11.arch.event;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.ds.events.flexEvents.shutdown.ShutdownStarting;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class EventProducerAdapterTest
{
    static class Consumer implements IEventConsumer
    {
        public void registerEventProducer(IEventProducer inProducer) {}
        public void unRegisterEventProducer(IEventProducer inProducer) {}
        /**
         * Each instance consumes exactly one event id, ShutdownStarting, so both test consumers
         * are filed under the same key in theEventConsumers.
         */
        public Enumeration getConsumedEvents() { return new Vector<ObjectId>(List.of(ShutdownStarting.kOid)).elements(); }
        public void update(Event inEvent) {}
    }

    @Test
    void aConsumerThatUnregistersLeavesTheOtherConsumerOfTheSameEvent() throws Exception
    {
        EventProducerAdapter producer = new EventProducerAdapter();
        Consumer first = new Consumer();
        Consumer second = new Consumer();
        producer.registerEventConsumer(first);
        producer.registerEventConsumer(second);

        producer.unRegisterEventConsumer(first);
        // Once the first consumer has left, findNode must return the second one for the shared
        // event id.
        assertSame(second, producer.theEventConsumers.findNode(ShutdownStarting.kOid));
        producer.unRegisterEventConsumer(second);
        assertNull(producer.theEventConsumers.findNode(ShutdownStarting.kOid));
    }
}

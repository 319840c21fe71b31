package com.meldevo.m11.components.EventLogger.Logger.Commands;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;

/**
 * The get and set requests the independent logger carries out on its log.
 */
public interface ILogger {

	/**
	 * A get of an object id, with an optional parameter; the answer goes into the GetResult.
	 */
	public static class GetCommand implements ICommand {
		/**
		 * Object id to read; the answer and any error go into theResult.
		 */
		private ObjectId theObjectId;
		private GetResult theResult;
		private Object theObject;

		public GetCommand(ObjectId anObjectId, GetResult aResult) {
			// The optional object is null when this two-argument form is used.
			this(anObjectId, aResult, null);
		}

		public GetCommand(ObjectId anObjectId, GetResult aResult, Object anObject) {
			theObjectId = anObjectId;
			theResult = aResult;
			theObject = anObject;
		}

		public ObjectId getObjectId() {
			return theObjectId;
		}

		public GetResult getResult() {
			return theResult;
		}

		public Object getObject() {
			return theObject;
		}

		/**
		 * Only a true flag touches the GetResult; false leaves it as it is, so an error already
		 * set stays set.
		 */
		public void setErrorResult(boolean anError) {
			if (anError) {
				theResult.setError();
			}
		}
	}

	/**
	 * A set of an object id to a value; the outcome goes into the SetResult.
	 */
	public static class SetCommand implements ICommand {
		private ObjectId theObjectId;
		private Object theValue;
		private SetResult theResult;

		public SetCommand(ObjectId anObjectId, Object aValue, SetResult aResult) {
			theObjectId = anObjectId;
			theValue = aValue;
			theResult = aResult;
		}

		public ObjectId getObjectId() {
			return theObjectId;
		}

		public Object getValue() {
			return theValue;
		}

		public SetResult getResult() {
			return theResult;
		}

		/**
		 * Always writes the outcome: false marks the SetResult successful, true marks it failed.
		 */
		public void setErrorResult(boolean anError) {
			theResult.setSuccessful(!anError);
		}
	}
}

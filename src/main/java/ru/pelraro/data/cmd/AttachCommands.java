/*
 * Small value holders and contracts used by attachment commands. Size wraps a long size.
 * SaveResult pairs a saved File with an optional IOException. AttachInfoProvider creates
 * AttachInfo objects that describe an attachment, its sender, its message id and its file name.
 */
package ru.pelraro.data.cmd;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import ru.pelraro.logic.content.AttachInformation;

public final class AttachCommands {

	public static class Size {
		private final long size;

		public Size(long size) {
			this.size = size;
		}

		public long getSize() {
			return size;
		}
	}

	public static class SaveResult {
		private final File file;
		private final IOException error;

		/**
		 * This public constructor always leaves the error null. Only the private two-argument
		 * constructor can set one, so results built outside this class never carry an error.
		 */
		public SaveResult(File file) {
			this(file, null);
		}

		private SaveResult(File file, IOException error) {
			this.file = file;
			this.error = error;
		}

		public File getFile() {
			return file;
		}

		@Nullable
		public IOException getError() {
			return error;
		}
	}


	public interface AttachInfoProvider {
		AttachInfo createInfo();
	}

	public interface AttachInfo {
		AttachInformation getAttach();

		String getFrom();

		String getMsgId();

		String getFileName();
	}
}

/*
 * Describes a distribution channel: a name, the device BuildInfo it applies to and a list of named
 * variables with priorities. BuildInfo is an immutable set of device identification strings
 * created through its private Builder. getDefault returns a BuildInfo filled from android.os.Build
 * when the class loads. BuildInfo's equals treats its own null fields as wildcards, so a partial
 * description can be matched against that default. Variable orders by priority but compares equal
 * by name and value. The outer equals and hashCode are null-safe over all three fields.
 */
package ru.pelraro.logic.content;

import android.os.Build;
import android.support.annotation.NonNull;

import java.util.List;

public class DistributorInfo {
	private final String name;
	private final BuildInfo buildInfo;
	/**
	 * Stored as given; equality compares it with List.equals, which depends on element order.
	 */
	private final List<Variable> variables;

	public DistributorInfo(String name, BuildInfo buildInfo, List<Variable> variables) {
		this.name = name;
		this.buildInfo = buildInfo;
		this.variables = variables;
	}

	public String getName() {
		return name;
	}

	public BuildInfo getBuildInfo() {
		return buildInfo;
	}

	public List<Variable> getVariables() {
		return variables;
	}

	@Override
	public String toString() {
		return "Distributor{" +
				"mName='" + name + '\'' +
				", mBuildInfo=" + buildInfo +
				", mVariable=" + variables +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DistributorInfo)) return false;

		DistributorInfo that = (DistributorInfo) o;

		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		if (buildInfo != null ? !buildInfo.equals(that.buildInfo) : that.buildInfo != null)
			return false;
		return variables != null ? variables.equals(that.variables) : that.variables == null;

	}

	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (buildInfo != null ? buildInfo.hashCode() : 0);
		result = 31 * result + (variables != null ? variables.hashCode() : 0);
		return result;
	}

	public static final class BuildInfo {
		private final String board;
		private final String bootloader;
		private final String brand;
		private final String device;
		private final String fingerprint;
		private final String hardware;
		private final String manufacturer;
		private final String model;
		private final String product;
		private final String time;
		private final String tags;

		/**
		 * Built once during class initialization from the android.os.Build constants. Build.TIME
		 * is a long, so it goes through setTimeMillis and is stored as its decimal string.
		 */
		private static final BuildInfo DEFAULT_BUILD_INFO = builder()
				.setBoard(Build.BOARD)
				.setBootloader(Build.BOOTLOADER)
				.setBrand(Build.BRAND)
				.setDevice(Build.DEVICE)
				.setFingerprint(Build.FINGERPRINT)
				.setHardware(Build.HARDWARE)
				.setManufacturer(Build.MANUFACTURER)
				.setModel(Build.MODEL)
				.setProduct(Build.PRODUCT)
				.setTags(Build.TAGS)
				.setTimeMillis(Build.TIME)
				.build();

		private BuildInfo(Builder builder) {
			this.board = builder.board;
			this.bootloader = builder.bootloader;
			this.brand = builder.brand;
			this.device = builder.device;
			this.fingerprint = builder.fingerprint;
			this.hardware = builder.hardware;
			this.manufacturer = builder.manufacturer;
			this.model = builder.model;
			this.product = builder.product;
			this.time = builder.time;
			this.tags = builder.tags;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof BuildInfo)) return false;

			BuildInfo buildInfo = (BuildInfo) o;

			// Only this object's non-null fields are compared: a null here matches any value in
			// the other object, while a null in the other object fails against a non-null field
			// here. Example: a BuildInfo with only brand set equals the default whenever the
			// brands match. The reverse comparison checks every non-null field of the default, so
			// it fails wherever the partial object holds null.
			if (board != null && !board.equals(buildInfo.board)) return false;
			if (bootloader != null && !bootloader.equals(buildInfo.bootloader))
				return false;
			if (brand != null && !brand.equals(buildInfo.brand)) return false;
			if (device != null && !device.equals(buildInfo.device)) return false;
			if (fingerprint != null && !fingerprint.equals(buildInfo.fingerprint))
				return false;
			if (hardware != null && !hardware.equals(buildInfo.hardware))
				return false;
			if (manufacturer != null && !manufacturer.equals(buildInfo.manufacturer))
				return false;
			if (model != null && !model.equals(buildInfo.model)) return false;
			if (product != null && !product.equals(buildInfo.product)) return false;
			if (time != null && !time.equals(buildInfo.time)) return false;
			return !(tags != null && !tags.equals(buildInfo.tags));

		}

		@Override
		public int hashCode() {
			// Folds all eleven fields with the multiplier 31 and treats null as 0. tags is mixed
			// in before time, so this order differs from the order of the field declarations.
			int result = board != null ? board.hashCode() : 0;
			result = 31 * result + (bootloader != null ? bootloader.hashCode() : 0);
			result = 31 * result + (brand != null ? brand.hashCode() : 0);
			result = 31 * result + (device != null ? device.hashCode() : 0);
			result = 31 * result + (fingerprint != null ? fingerprint.hashCode() : 0);
			result = 31 * result + (hardware != null ? hardware.hashCode() : 0);
			result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
			result = 31 * result + (model != null ? model.hashCode() : 0);
			result = 31 * result + (product != null ? product.hashCode() : 0);
			result = 31 * result + (tags != null ? tags.hashCode() : 0);
			result = 31 * result + (time != null ? time.hashCode() : 0);
			return result;
		}

		public static Builder builder() {
			return new Builder();
		}

		public static BuildInfo getDefault() {
			return DEFAULT_BUILD_INFO;
		}

		public static final class Builder {
			private String board;
			private String bootloader;
			private String brand;
			private String device;
			private String fingerprint;
			private String hardware;
			private String manufacturer;
			private String model;
			private String product;
			private String time;
			private String tags;

			/**
			 * Private, so builders can be obtained only through BuildInfo.builder().
			 */
			private Builder() {
			}

			public Builder setBoard(String board) {
				this.board = board;
				return this;
			}

			public Builder setBootloader(String bootloader) {
				this.bootloader = bootloader;
				return this;
			}

			public Builder setBrand(String brand) {
				this.brand = brand;
				return this;
			}

			public Builder setDevice(String device) {
				this.device = device;
				return this;
			}

			public Builder setFingerprint(String fingerprint) {
				this.fingerprint = fingerprint;
				return this;
			}

			public Builder setHardware(String hardware) {
				this.hardware = hardware;
				return this;
			}

			public Builder setManufacturer(String manufacturer) {
				this.manufacturer = manufacturer;
				return this;
			}

			public Builder setModel(String model) {
				this.model = model;
				return this;
			}

			public Builder setProduct(String product) {
				this.product = product;
				return this;
			}

			public Builder setTags(String tags) {
				this.tags = tags;
				return this;
			}

			/**
			 * setTime and setTimeMillis write the same field, so whichever is called last wins.
			 */
			public Builder setTime(String time) {
				this.time = time;
				return this;
			}

			public Builder setTimeMillis(long time) {
				this.time = String.valueOf(time);
				return this;
			}

			public BuildInfo build() {
				return new BuildInfo(this);
			}
		}
	}

	/**
	 * Implements raw Comparable, so compareTo casts its argument, and comparing with anything
	 * other than a Variable throws ClassCastException.
	 */
	public static final class Variable implements Comparable {
		private final String name;
		private final String value;
		private final int priority;

		public Variable(String name, String value, int priority) {
			this.name = name;
			this.value = value;
			this.priority = priority;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		@Override
		public int compareTo(@NonNull Object o) {
			return comparePriority((Variable) o);
		}

		public int comparePriority(@NonNull Variable other) {
			// Orders by ascending priority: priority 1 against priority 5 gives -1, and equal
			// priorities give 0. Explicit comparisons are used instead of subtraction, so extreme
			// priority values cannot overflow an int.
			return priority < other.priority ? -1 : priority == other.priority ? 0 : 1;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Variable)) return false;

			Variable variable = (Variable) o;

			// priority is left out of equality. Two variables with the same name and value but
			// different priorities are therefore equal, while compareTo still orders them apart.
			// Two unequal variables with the same priority compare as 0.
			if (name != null ? !name.equals(variable.name) : variable.name != null) return false;
			return value != null ? value.equals(variable.value) : variable.value == null;

		}

		@Override
		public int hashCode() {
			int result = name != null ? name.hashCode() : 0;
			result = 31 * result + (value != null ? value.hashCode() : 0);
			return result;
		}
	}
}

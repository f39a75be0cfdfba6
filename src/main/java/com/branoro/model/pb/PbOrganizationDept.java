/*
 * Defines the Dept record as an immutable message read from protobuf bytes and a mutable Builder
 * that makes one; both keep thirteen string fields. Each field is held as an Object that is a
 * String or a ByteString and is switched between the two lazily by the getters, while one bit of
 * bitField0_ per field records whether it was set. Parsing runs through PARSER into the stream
 * constructor; building runs through Builder.buildPartial, and build also demands
 * departmentNumber. The descriptor and reflection tables are filled by the static block at the end
 * when PbOrganizationDept is first initialized.
 */
package com.branoro.model.pb;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Generated in the form of protoc 2.5.0 from OrganizationDept.proto, the department records of the
 * organisation package (written length-delimited, one Dept after another):
 * <pre>
 * option java_package = "com.branoro.model.pb";
 * option java_outer_classname = "PbOrganizationDept";
 * message Dept {
 *   optional string departmentName = 1;
 *   required string departmentNumber = 2;
 *   optional string displayId = 3;
 *   optional string displayName = 4;
 *   optional string isRoot = 5;
 *   optional string mail = 6;
 *   optional string modifytimestamp = 7;
 *   optional string ostyle = 8;
 *   optional string parentId = 9;
 *   optional string parentName = 10;
 *   optional string personIncharge = 11;
 *   optional string code = 12;
 *   optional string displayNameEn = 13;
 * }
 * </pre>
 */
public final class PbOrganizationDept {

	/**
	 * Only a holder for the schema's statics; the private constructor keeps it from being
	 * instantiated.
	 */
	private PbOrganizationDept() {
	}

	/**
	 * Adds nothing to the registry, as Dept declares no extension fields.
	 */
	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	/**
	 * Returns the file descriptor that the assigner in the closing static block stored; every Dept
	 * and Builder descriptor lookup leads back to it.
	 */
	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Read-only view shared by Dept and its Builder, so code that only reads fields can take
	 * either one. Every field has the same three methods: has tells whether the field was set, the
	 * plain getter returns it as a String, and the Bytes getter returns its UTF-8 bytes.
	 */
	public interface DeptOrBuilder extends MessageOrBuilder {

		// optional string departmentName = 1;
		/**
		 * <code>optional string departmentName = 1;</code>
		 */
		boolean hasDepartmentName();

		/**
		 * <code>optional string departmentName = 1;</code>
		 */
		String getDepartmentName();

		/**
		 * <code>optional string departmentName = 1;</code>
		 */
		ByteString getDepartmentNameBytes();

		// required string departmentNumber = 2;
		/**
		 * <code>required string departmentNumber = 2;</code>
		 */
		boolean hasDepartmentNumber();

		/**
		 * <code>required string departmentNumber = 2;</code>
		 */
		String getDepartmentNumber();

		/**
		 * <code>required string departmentNumber = 2;</code>
		 */
		ByteString getDepartmentNumberBytes();

		// optional string displayId = 3;
		/**
		 * <code>optional string displayId = 3;</code>
		 */
		boolean hasDisplayId();

		/**
		 * <code>optional string displayId = 3;</code>
		 */
		String getDisplayId();

		/**
		 * <code>optional string displayId = 3;</code>
		 */
		ByteString getDisplayIdBytes();

		// optional string displayName = 4;
		/**
		 * <code>optional string displayName = 4;</code>
		 */
		boolean hasDisplayName();

		/**
		 * <code>optional string displayName = 4;</code>
		 */
		String getDisplayName();

		/**
		 * <code>optional string displayName = 4;</code>
		 */
		ByteString getDisplayNameBytes();

		// optional string isRoot = 5;
		/**
		 * <code>optional string isRoot = 5;</code>
		 */
		boolean hasIsRoot();

		/**
		 * <code>optional string isRoot = 5;</code>
		 */
		String getIsRoot();

		/**
		 * <code>optional string isRoot = 5;</code>
		 */
		ByteString getIsRootBytes();

		// optional string mail = 6;
		/**
		 * <code>optional string mail = 6;</code>
		 */
		boolean hasMail();

		/**
		 * <code>optional string mail = 6;</code>
		 */
		String getMail();

		/**
		 * <code>optional string mail = 6;</code>
		 */
		ByteString getMailBytes();

		// optional string modifytimestamp = 7;
		/**
		 * <code>optional string modifytimestamp = 7;</code>
		 */
		boolean hasModifytimestamp();

		/**
		 * <code>optional string modifytimestamp = 7;</code>
		 */
		String getModifytimestamp();

		/**
		 * <code>optional string modifytimestamp = 7;</code>
		 */
		ByteString getModifytimestampBytes();

		// optional string ostyle = 8;
		/**
		 * <code>optional string ostyle = 8;</code>
		 */
		boolean hasOstyle();

		/**
		 * <code>optional string ostyle = 8;</code>
		 */
		String getOstyle();

		/**
		 * <code>optional string ostyle = 8;</code>
		 */
		ByteString getOstyleBytes();

		// optional string parentId = 9;
		/**
		 * <code>optional string parentId = 9;</code>
		 */
		boolean hasParentId();

		/**
		 * <code>optional string parentId = 9;</code>
		 */
		String getParentId();

		/**
		 * <code>optional string parentId = 9;</code>
		 */
		ByteString getParentIdBytes();

		// optional string parentName = 10;
		/**
		 * <code>optional string parentName = 10;</code>
		 */
		boolean hasParentName();

		/**
		 * <code>optional string parentName = 10;</code>
		 */
		String getParentName();

		/**
		 * <code>optional string parentName = 10;</code>
		 */
		ByteString getParentNameBytes();

		// optional string personIncharge = 11;
		/**
		 * <code>optional string personIncharge = 11;</code>
		 */
		boolean hasPersonIncharge();

		/**
		 * <code>optional string personIncharge = 11;</code>
		 */
		String getPersonIncharge();

		/**
		 * <code>optional string personIncharge = 11;</code>
		 */
		ByteString getPersonInchargeBytes();

		// optional string code = 12;
		/**
		 * <code>optional string code = 12;</code>
		 */
		boolean hasCode();

		/**
		 * <code>optional string code = 12;</code>
		 */
		String getCode();

		/**
		 * <code>optional string code = 12;</code>
		 */
		ByteString getCodeBytes();

		// optional string displayNameEn = 13;
		/**
		 * <code>optional string displayNameEn = 13;</code>
		 */
		boolean hasDisplayNameEn();

		/**
		 * <code>optional string displayNameEn = 13;</code>
		 */
		String getDisplayNameEn();

		/**
		 * <code>optional string displayNameEn = 13;</code>
		 */
		ByteString getDisplayNameEnBytes();
	}

	/**
	 * Protobuf type {@code Dept}
	 */
	public static final class Dept extends GeneratedMessage implements DeptOrBuilder {

		private static final long serialVersionUID = 0L;
		/**
		 * The empty Dept: all thirteen fields are "" and no bit is set. It is made once in the
		 * static block at the end of Dept and returned by getDefaultInstance.
		 */
		private static final Dept defaultInstance;
		/**
		 * Parses without checking that departmentNumber is present, since parsePartialFrom only
		 * runs the stream constructor. The parseFrom and parseDelimitedFrom methods of
		 * AbstractParser add that check and throw InvalidProtocolBufferException for a Dept
		 * without it.
		 */
		public static Parser<Dept> PARSER = new AbstractParser<Dept>() {
			@Override
			public Dept parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				// Each call makes a new Dept straight from the stream.
				return new Dept(input, extensionRegistry);
			}
		};

		/**
		 * Fields whose tags the switch does not know are kept here instead of dropped, so writeTo
		 * and getSerializedSize still carry them when the record is written again.
		 */
		private final UnknownFieldSet unknownFields;

		@Override
		public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
		}

		// Use Dept.newBuilder() to construct.
		private Dept(GeneratedMessage.Builder<?> builder) {
			// Used by buildPartial, which then copies the field values and bits over; the
			// builder's unknown fields are taken here.
			super(builder);
			this.unknownFields = builder.getUnknownFields();
		}

		/**
		 * Only the default instance is made this way; its fields stay null until the static block
		 * calls initFields right after.
		 */
		private Dept(boolean noInit) {
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		/**
		 * Shared empty Dept; mergeFrom(Dept) compares against this exact object to skip the merge.
		 */
		public static Dept getDefaultInstance() {
			return defaultInstance;
		}

		public Dept getDefaultInstanceForType() {
			return defaultInstance;
		}

		/**
		 * Reads tag after tag until the end of input or an end-group tag, storing each known field
		 * as raw bytes and setting its bit; every field is length-delimited, so each arrives as
		 * one length-prefixed run of bytes.
		 */
		private Dept(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			// Starts every field at "" so that fields missing from the input read as empty
			// strings, not null.
			initFields();
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					// readTag returns 0 once the input is used up, which ends the loop through
					// case 0.
					int tag = input.readTag();
					switch (tag) {
					case 0:
						done = true;
						break;
					default: {
						// Unknown tags are stored in unknownFields; parseUnknownField returns
						// false only for an end-group tag, which also ends this message.
						if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
							done = true;
						}
						break;
					}
					// A tag is the field number shifted left by three plus the wire type, 2 for
					// length-delimited data: field 1 gives 1 * 8 + 2 = 10.
					case 10: {
						bitField0_ |= 0x00000001;
						// Keeps the raw bytes; they are decoded to a String only when
						// getDepartmentName is first called. If the field occurs twice in the
						// input, the later value replaces the earlier one.
						departmentName_ = input.readBytes();
						break;
					}
					case 18: {
						bitField0_ |= 0x00000002;
						// Field 2 arrives under tag 2 * 8 + 2 = 18. This is the one required
						// field, but the loop does not insist on it; isInitialized checks it
						// afterwards.
						departmentNumber_ = input.readBytes();
						break;
					}
					case 26: {
						bitField0_ |= 0x00000004;
						displayId_ = input.readBytes();
						break;
					}
					case 34: {
						bitField0_ |= 0x00000008;
						displayName_ = input.readBytes();
						break;
					}
					case 42: {
						bitField0_ |= 0x00000010;
						isRoot_ = input.readBytes();
						break;
					}
					case 50: {
						bitField0_ |= 0x00000020;
						mail_ = input.readBytes();
						break;
					}
					case 58: {
						bitField0_ |= 0x00000040;
						modifytimestamp_ = input.readBytes();
						break;
					}
					// Field 8 gives 8 * 8 + 2 = 66, and its bit is 0x80, the eighth bit; each case
					// sets bit 1 << (number - 1).
					case 66: {
						bitField0_ |= 0x00000080;
						ostyle_ = input.readBytes();
						break;
					}
					case 74: {
						bitField0_ |= 0x00000100;
						parentId_ = input.readBytes();
						break;
					}
					case 82: {
						bitField0_ |= 0x00000200;
						parentName_ = input.readBytes();
						break;
					}
					case 90: {
						bitField0_ |= 0x00000400;
						personIncharge_ = input.readBytes();
						break;
					}
					case 98: {
						bitField0_ |= 0x00000800;
						code_ = input.readBytes();
						break;
					}
					// The last field, 13, gives 13 * 8 + 2 = 106 and bit 0x1000, which is 1 << 12.
					case 106: {
						bitField0_ |= 0x00001000;
						displayNameEn_ = input.readBytes();
						break;
					}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				// Attaches the half-read Dept to the exception so a caller such as
				// Builder.mergeFrom can still use the fields read before the failure.
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				// Any other I/O failure is reported as InvalidProtocolBufferException, again
				// carrying the half-read Dept.
				throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
			} finally {
				// Runs even after a failure, so the half-read Dept handed out with the exception
				// has its unknown fields built.
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		/**
		 * Reading this static lookup initializes PbOrganizationDept first, which runs the static
		 * block that sets the descriptor.
		 */
		public static final Descriptors.Descriptor getDescriptor() {
			return PbOrganizationDept.internal_static_Dept_descriptor;
		}

		/**
		 * Returns the table that the reflective methods of GeneratedMessage use to reach each
		 * field; the ensure call fills its accessors from Dept and Builder the first time they are
		 * needed.
		 */
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return PbOrganizationDept.internal_static_Dept_fieldAccessorTable.ensureFieldAccessorsInitialized(Dept.class,
					Dept.Builder.class);
		}

		/**
		 * Lets generic protobuf code parse a Dept without naming the class.
		 */
		public Parser<Dept> getParserForType() {
			return PARSER;
		}

		/**
		 * One bit per field in field-number order, from 0x1 for departmentName (field 1) to 0x1000
		 * for displayNameEn (field 13). A set bit means the field was present in the input or set
		 * on the builder, even if its value is "".
		 */
		private int bitField0_;
		// optional string departmentName = 1;
		public static final int DEPARTMENT_NAME_FIELD_NUMBER = 1;
		/**
		 * Holds a String or a ByteString: a String after a successful decode or a builder's String
		 * set, a ByteString after parsing or after getDepartmentNameBytes was called.
		 */
		private Object departmentName_;

		/**
		 * <code>optional string departmentName = 1;</code>
		 */
		public boolean hasDepartmentName() {
			// Answers from the bit only, so a departmentName sent as an empty string still counts
			// as present.
			return ((bitField0_ & 0x00000001) == 0x00000001);
		}

		/**
		 * <code>optional string departmentName = 1;</code>
		 */
		public String getDepartmentName() {
			// Decodes the bytes as UTF-8 and keeps the String for later calls only if the bytes
			// are valid UTF-8; otherwise the raw bytes stay stored and each call decodes them
			// again, so writing the record still puts out the bytes exactly as received.
			Object ref = departmentName_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					departmentName_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>optional string departmentName = 1;</code>
		 */
		public ByteString getDepartmentNameBytes() {
			// Encodes a stored String as UTF-8 and keeps the ByteString in its place, so the next
			// getDepartmentName decodes again. writeTo and getSerializedSize reach the field
			// through this method.
			Object ref = departmentName_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				departmentName_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// required string departmentNumber = 2;
		public static final int DEPARTMENT_NUMBER_FIELD_NUMBER = 2;
		private Object departmentNumber_;

		/**
		 * <code>required string departmentNumber = 2;</code>
		 */
		public boolean hasDepartmentNumber() {
			// The bit of the one required field; isInitialized, build and the checked parse
			// methods all depend on it.
			return ((bitField0_ & 0x00000002) == 0x00000002);
		}

		/**
		 * <code>required string departmentNumber = 2;</code>
		 */
		public String getDepartmentNumber() {
			// An unset departmentNumber returns "", never null, because initFields filled it.
			Object ref = departmentNumber_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					departmentNumber_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>required string departmentNumber = 2;</code>
		 */
		public ByteString getDepartmentNumberBytes() {
			Object ref = departmentNumber_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				departmentNumber_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional string displayId = 3;
		public static final int DISPLAY_ID_FIELD_NUMBER = 3;
		private Object displayId_;

		/**
		 * <code>optional string displayId = 3;</code>
		 */
		public boolean hasDisplayId() {
			// Field 3 owns bit 0x4, that is 1 << 2.
			return ((bitField0_ & 0x00000004) == 0x00000004);
		}

		/**
		 * <code>optional string displayId = 3;</code>
		 */
		public String getDisplayId() {
			Object ref = displayId_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					displayId_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>optional string displayId = 3;</code>
		 */
		public ByteString getDisplayIdBytes() {
			Object ref = displayId_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				displayId_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional string displayName = 4;
		public static final int DISPLAY_NAME_FIELD_NUMBER = 4;
		private Object displayName_;

		/**
		 * <code>optional string displayName = 4;</code>
		 */
		public boolean hasDisplayName() {
			// Field 4 owns bit 0x8, that is 1 << 3.
			return ((bitField0_ & 0x00000008) == 0x00000008);
		}

		/**
		 * <code>optional string displayName = 4;</code>
		 */
		public String getDisplayName() {
			Object ref = displayName_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					displayName_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>optional string displayName = 4;</code>
		 */
		public ByteString getDisplayNameBytes() {
			Object ref = displayName_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				displayName_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional string isRoot = 5;
		public static final int IS_ROOT_FIELD_NUMBER = 5;
		private Object isRoot_;

		/**
		 * <code>optional string isRoot = 5;</code>
		 */
		public boolean hasIsRoot() {
			// Field 5 owns bit 0x10 (16, or 1 << 4). isRoot is kept as a string like every other
			// field, so callers compare text rather than read a boolean.
			return ((bitField0_ & 0x00000010) == 0x00000010);
		}

		/**
		 * <code>optional string isRoot = 5;</code>
		 */
		public String getIsRoot() {
			Object ref = isRoot_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					isRoot_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>optional string isRoot = 5;</code>
		 */
		public ByteString getIsRootBytes() {
			Object ref = isRoot_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				isRoot_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional string mail = 6;
		public static final int MAIL_FIELD_NUMBER = 6;
		private Object mail_;

		/**
		 * <code>optional string mail = 6;</code>
		 */
		public boolean hasMail() {
			// Field 6 owns bit 0x20 (32).
			return ((bitField0_ & 0x00000020) == 0x00000020);
		}

		/**
		 * <code>optional string mail = 6;</code>
		 */
		public String getMail() {
			// For bytes that are not valid UTF-8, the String returned holds replacement characters
			// while the raw bytes stay stored for writing.
			Object ref = mail_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					mail_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>optional string mail = 6;</code>
		 */
		public ByteString getMailBytes() {
			Object ref = mail_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				mail_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional string modifytimestamp = 7;
		public static final int MODIFYTIMESTAMP_FIELD_NUMBER = 7;
		private Object modifytimestamp_;

		/**
		 * <code>optional string modifytimestamp = 7;</code>
		 */
		public boolean hasModifytimestamp() {
			// Field 7 owns bit 0x40 (64); the timestamp is kept as a string, so no time parsing
			// happens here.
			return ((bitField0_ & 0x00000040) == 0x00000040);
		}

		/**
		 * <code>optional string modifytimestamp = 7;</code>
		 */
		public String getModifytimestamp() {
			Object ref = modifytimestamp_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					modifytimestamp_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>optional string modifytimestamp = 7;</code>
		 */
		public ByteString getModifytimestampBytes() {
			Object ref = modifytimestamp_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				modifytimestamp_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional string ostyle = 8;
		public static final int OSTYLE_FIELD_NUMBER = 8;
		private Object ostyle_;

		/**
		 * <code>optional string ostyle = 8;</code>
		 */
		public boolean hasOstyle() {
			return ((bitField0_ & 0x00000080) == 0x00000080);
		}

		/**
		 * <code>optional string ostyle = 8;</code>
		 */
		public String getOstyle() {
			Object ref = ostyle_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					ostyle_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>optional string ostyle = 8;</code>
		 */
		public ByteString getOstyleBytes() {
			Object ref = ostyle_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				ostyle_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional string parentId = 9;
		public static final int PARENT_ID_FIELD_NUMBER = 9;
		private Object parentId_;

		/**
		 * <code>optional string parentId = 9;</code>
		 */
		public boolean hasParentId() {
			// Field 9 owns bit 0x100 (256, or 1 << 8).
			return ((bitField0_ & 0x00000100) == 0x00000100);
		}

		/**
		 * <code>optional string parentId = 9;</code>
		 */
		public String getParentId() {
			Object ref = parentId_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					parentId_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>optional string parentId = 9;</code>
		 */
		public ByteString getParentIdBytes() {
			Object ref = parentId_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				parentId_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional string parentName = 10;
		public static final int PARENT_NAME_FIELD_NUMBER = 10;
		private Object parentName_;

		/**
		 * <code>optional string parentName = 10;</code>
		 */
		public boolean hasParentName() {
			// Field 10 owns bit 0x200 (512).
			return ((bitField0_ & 0x00000200) == 0x00000200);
		}

		/**
		 * <code>optional string parentName = 10;</code>
		 */
		public String getParentName() {
			Object ref = parentName_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					parentName_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>optional string parentName = 10;</code>
		 */
		public ByteString getParentNameBytes() {
			Object ref = parentName_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				parentName_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional string personIncharge = 11;
		public static final int PERSON_INCHARGE_FIELD_NUMBER = 11;
		private Object personIncharge_;

		/**
		 * <code>optional string personIncharge = 11;</code>
		 */
		public boolean hasPersonIncharge() {
			// Field 11 owns bit 0x400 (1024).
			return ((bitField0_ & 0x00000400) == 0x00000400);
		}

		/**
		 * <code>optional string personIncharge = 11;</code>
		 */
		public String getPersonIncharge() {
			Object ref = personIncharge_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					personIncharge_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>optional string personIncharge = 11;</code>
		 */
		public ByteString getPersonInchargeBytes() {
			Object ref = personIncharge_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				personIncharge_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional string code = 12;
		public static final int CODE_FIELD_NUMBER = 12;
		private Object code_;

		/**
		 * <code>optional string code = 12;</code>
		 */
		public boolean hasCode() {
			// Field 12 owns bit 0x800 (2048).
			return ((bitField0_ & 0x00000800) == 0x00000800);
		}

		/**
		 * <code>optional string code = 12;</code>
		 */
		public String getCode() {
			Object ref = code_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					code_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>optional string code = 12;</code>
		 */
		public ByteString getCodeBytes() {
			Object ref = code_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				code_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional string displayNameEn = 13;
		public static final int DISPLAY_NAME_EN_FIELD_NUMBER = 13;
		private Object displayNameEn_;

		/**
		 * <code>optional string displayNameEn = 13;</code>
		 */
		public boolean hasDisplayNameEn() {
			// Field 13 owns bit 0x1000 (4096), the highest bit in use.
			return ((bitField0_ & 0x00001000) == 0x00001000);
		}

		/**
		 * <code>optional string displayNameEn = 13;</code>
		 */
		public String getDisplayNameEn() {
			Object ref = displayNameEn_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					displayNameEn_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>optional string displayNameEn = 13;</code>
		 */
		public ByteString getDisplayNameEnBytes() {
			Object ref = displayNameEn_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				displayNameEn_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		/**
		 * Sets every string field to "" whatever its bit says. Called first by the stream
		 * constructor and by the static block for the default instance.
		 */
		private void initFields() {
			departmentName_ = "";
			departmentNumber_ = "";
			displayId_ = "";
			displayName_ = "";
			isRoot_ = "";
			mail_ = "";
			modifytimestamp_ = "";
			ostyle_ = "";
			parentId_ = "";
			parentName_ = "";
			personIncharge_ = "";
			code_ = "";
			displayNameEn_ = "";
		}

		/**
		 * Caches the isInitialized answer: -1 not computed yet, 0 false, 1 true; a Dept does not
		 * change after it is built, so one check is enough.
		 */
		private byte memoizedIsInitialized = -1;

		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized != -1)
				return isInitialized == 1;

			// departmentNumber is the only required field, so its bit alone decides the answer.
			if (!hasDepartmentNumber()) {
				memoizedIsInitialized = 0;
				return false;
			}
			memoizedIsInitialized = 1;
			return true;
		}

		/**
		 * Writes only fields whose bit is set, in field-number order, then any unknown fields. The
		 * first call computes and caches the size, and its Bytes getters leave every set field
		 * stored as a ByteString.
		 */
		public void writeTo(CodedOutputStream output) throws IOException {
			getSerializedSize();
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				// writeBytes puts out the tag (10 for field 1), the length as a varint and then
				// the bytes.
				output.writeBytes(1, getDepartmentNameBytes());
			}
			if (((bitField0_ & 0x00000002) == 0x00000002)) {
				output.writeBytes(2, getDepartmentNumberBytes());
			}
			if (((bitField0_ & 0x00000004) == 0x00000004)) {
				output.writeBytes(3, getDisplayIdBytes());
			}
			if (((bitField0_ & 0x00000008) == 0x00000008)) {
				output.writeBytes(4, getDisplayNameBytes());
			}
			if (((bitField0_ & 0x00000010) == 0x00000010)) {
				output.writeBytes(5, getIsRootBytes());
			}
			if (((bitField0_ & 0x00000020) == 0x00000020)) {
				output.writeBytes(6, getMailBytes());
			}
			if (((bitField0_ & 0x00000040) == 0x00000040)) {
				output.writeBytes(7, getModifytimestampBytes());
			}
			if (((bitField0_ & 0x00000080) == 0x00000080)) {
				output.writeBytes(8, getOstyleBytes());
			}
			if (((bitField0_ & 0x00000100) == 0x00000100)) {
				output.writeBytes(9, getParentIdBytes());
			}
			if (((bitField0_ & 0x00000200) == 0x00000200)) {
				output.writeBytes(10, getParentNameBytes());
			}
			if (((bitField0_ & 0x00000400) == 0x00000400)) {
				output.writeBytes(11, getPersonInchargeBytes());
			}
			if (((bitField0_ & 0x00000800) == 0x00000800)) {
				output.writeBytes(12, getCodeBytes());
			}
			if (((bitField0_ & 0x00001000) == 0x00001000)) {
				output.writeBytes(13, getDisplayNameEnBytes());
			}
			// Unknown fields kept from parsing are written after the known ones, so a reader that
			// knows more fields still finds them.
			getUnknownFields().writeTo(output);
		}

		/**
		 * -1 until getSerializedSize has run once; the value is then reused.
		 */
		private int memoizedSerializedSize = -1;

		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				// computeBytesSize counts the tag, the length varint and the bytes: a
				// departmentName of "abc" takes 1 + 1 + 3 = 5 bytes. Unset fields add nothing.
				size += CodedOutputStream.computeBytesSize(1, getDepartmentNameBytes());
			}
			if (((bitField0_ & 0x00000002) == 0x00000002)) {
				size += CodedOutputStream.computeBytesSize(2, getDepartmentNumberBytes());
			}
			if (((bitField0_ & 0x00000004) == 0x00000004)) {
				size += CodedOutputStream.computeBytesSize(3, getDisplayIdBytes());
			}
			if (((bitField0_ & 0x00000008) == 0x00000008)) {
				size += CodedOutputStream.computeBytesSize(4, getDisplayNameBytes());
			}
			if (((bitField0_ & 0x00000010) == 0x00000010)) {
				size += CodedOutputStream.computeBytesSize(5, getIsRootBytes());
			}
			if (((bitField0_ & 0x00000020) == 0x00000020)) {
				size += CodedOutputStream.computeBytesSize(6, getMailBytes());
			}
			if (((bitField0_ & 0x00000040) == 0x00000040)) {
				size += CodedOutputStream.computeBytesSize(7, getModifytimestampBytes());
			}
			if (((bitField0_ & 0x00000080) == 0x00000080)) {
				size += CodedOutputStream.computeBytesSize(8, getOstyleBytes());
			}
			if (((bitField0_ & 0x00000100) == 0x00000100)) {
				size += CodedOutputStream.computeBytesSize(9, getParentIdBytes());
			}
			if (((bitField0_ & 0x00000200) == 0x00000200)) {
				size += CodedOutputStream.computeBytesSize(10, getParentNameBytes());
			}
			if (((bitField0_ & 0x00000400) == 0x00000400)) {
				size += CodedOutputStream.computeBytesSize(11, getPersonInchargeBytes());
			}
			if (((bitField0_ & 0x00000800) == 0x00000800)) {
				size += CodedOutputStream.computeBytesSize(12, getCodeBytes());
			}
			if (((bitField0_ & 0x00001000) == 0x00001000)) {
				size += CodedOutputStream.computeBytesSize(13, getDisplayNameEnBytes());
			}
			// Unknown fields count toward the size too, matching what writeTo puts out.
			size += getUnknownFields().getSerializedSize();
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * Java serialization writes the replacement object from the superclass instead of these
		 * fields.
		 */
		@Override
		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		/**
		 * Each parseFrom hands the input to PARSER, whose checked parse throws
		 * InvalidProtocolBufferException when departmentNumber is missing.
		 */
		public static Dept parseFrom(ByteString msg) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(msg);
		}

		public static Dept parseFrom(ByteString msg, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(msg, extensionRegistry);
		}

		public static Dept parseFrom(byte[] bts) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(bts);
		}

		public static Dept parseFrom(byte[] bts, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(bts, extensionRegistry);
		}

		public static Dept parseFrom(InputStream ins, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(ins, extensionRegistry);
		}

		public static Dept parseFrom(InputStream ins) throws IOException {
			return PARSER.parseFrom(ins);
		}

		/**
		 * Reads a varint length first and then exactly that many bytes as one Dept, which fits a
		 * stream of records written one after another; at a clean end of stream it returns null,
		 * which tells a reading loop to stop.
		 */
		public static Dept parseDelimitedFrom(InputStream ins, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseDelimitedFrom(ins, extensionRegistry);
		}

		/**
		 * Without a registry; Dept has no extensions, so the result is the same.
		 */
		public static Dept parseDelimitedFrom(InputStream ins) throws IOException {
			return PARSER.parseDelimitedFrom(ins);
		}

		public static Dept parseFrom(CodedInputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static Dept parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		/**
		 * Every new builder is empty; departmentNumber must be set before build.
		 */
		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		/**
		 * Starts a builder holding the prototype's set fields and unknown fields; unset fields
		 * stay unset.
		 */
		public static Builder newBuilder(Dept prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		/**
		 * Returns a new builder; changing it leaves this Dept untouched.
		 */
		public Builder toBuilder() {
			return newBuilder(this);
		}

		@Override
		protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
			// Used when a Dept is a field of another message, so changes to this builder are
			// reported to the parent builder through onChanged.
			Builder builder = new Builder(parent);
			return builder;
		}

		/**
		 * Protobuf type {@code Dept}
		 */
		public static final class Builder extends
				GeneratedMessage.Builder<Builder> implements DeptOrBuilder {

			/**
			 * Same descriptor as Dept.getDescriptor, reachable from the builder class.
			 */
			public static final Descriptors.Descriptor getDescriptor() {
				return PbOrganizationDept.internal_static_Dept_descriptor;
			}

			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return PbOrganizationDept.internal_static_Dept_fieldAccessorTable.ensureFieldAccessorsInitialized(Dept.class,
						Dept.Builder.class);
			}

			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				// Dept has only string fields, so there are no nested field builders for this
				// check to create.
				if (GeneratedMessage.alwaysUseFieldBuilders) {
				}
			}

			private static Builder create() {
				return new Builder();
			}

			public Builder clear() {
				// Resets each field to "" and clears its bit; super.clear also drops unknown
				// fields.
				super.clear();
				departmentName_ = "";
				bitField0_ = (bitField0_ & ~0x00000001);
				departmentNumber_ = "";
				bitField0_ = (bitField0_ & ~0x00000002);
				displayId_ = "";
				bitField0_ = (bitField0_ & ~0x00000004);
				displayName_ = "";
				bitField0_ = (bitField0_ & ~0x00000008);
				isRoot_ = "";
				bitField0_ = (bitField0_ & ~0x00000010);
				mail_ = "";
				bitField0_ = (bitField0_ & ~0x00000020);
				modifytimestamp_ = "";
				bitField0_ = (bitField0_ & ~0x00000040);
				ostyle_ = "";
				bitField0_ = (bitField0_ & ~0x00000080);
				parentId_ = "";
				bitField0_ = (bitField0_ & ~0x00000100);
				parentName_ = "";
				bitField0_ = (bitField0_ & ~0x00000200);
				personIncharge_ = "";
				bitField0_ = (bitField0_ & ~0x00000400);
				code_ = "";
				bitField0_ = (bitField0_ & ~0x00000800);
				displayNameEn_ = "";
				bitField0_ = (bitField0_ & ~0x00001000);
				return this;
			}

			public Builder clone() {
				// Builds a partial copy, without the required-field check, and merges it into a
				// new builder, so the clone and this builder change independently.
				return create().mergeFrom(buildPartial());
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return PbOrganizationDept.internal_static_Dept_descriptor;
			}

			/**
			 * An empty Dept, not a copy of this builder's fields.
			 */
			public Dept getDefaultInstanceForType() {
				return Dept.getDefaultInstance();
			}

			public Dept build() {
				// Throws UninitializedMessageException when departmentNumber was never set;
				// buildPartial skips that check.
				Dept result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public Dept buildPartial() {
				// Copies every value whatever its bit, and copies each set bit to the same
				// position, so an unset field carries "" with no bit. The new Dept and this
				// builder may share the same String or ByteString objects; both types are
				// immutable.
				Dept result = new Dept(this);
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
					to_bitField0_ |= 0x00000001;
				}
				result.departmentName_ = departmentName_;
				if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
					to_bitField0_ |= 0x00000002;
				}
				result.departmentNumber_ = departmentNumber_;
				if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
					to_bitField0_ |= 0x00000004;
				}
				result.displayId_ = displayId_;
				if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
					to_bitField0_ |= 0x00000008;
				}
				result.displayName_ = displayName_;
				if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
					to_bitField0_ |= 0x00000010;
				}
				result.isRoot_ = isRoot_;
				if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
					to_bitField0_ |= 0x00000020;
				}
				result.mail_ = mail_;
				if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
					to_bitField0_ |= 0x00000040;
				}
				result.modifytimestamp_ = modifytimestamp_;
				if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
					to_bitField0_ |= 0x00000080;
				}
				result.ostyle_ = ostyle_;
				if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
					to_bitField0_ |= 0x00000100;
				}
				result.parentId_ = parentId_;
				if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
					to_bitField0_ |= 0x00000200;
				}
				result.parentName_ = parentName_;
				if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
					to_bitField0_ |= 0x00000400;
				}
				result.personIncharge_ = personIncharge_;
				if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
					to_bitField0_ |= 0x00000800;
				}
				result.code_ = code_;
				if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
					to_bitField0_ |= 0x00001000;
				}
				result.displayNameEn_ = displayNameEn_;
				result.bitField0_ = to_bitField0_;
				// Tells the base builder that a message was built from it.
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other) {
				// A Dept goes to the typed merge; any other message type is merged field by field
				// through reflection by the superclass.
				if (other instanceof Dept) {
					return mergeFrom((Dept) other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			public Builder mergeFrom(Dept other) {
				// Copies only the fields other has set, leaving the rest alone: a builder with
				// departmentName "A" merged with a Dept that sets only code "X" ends with both "A"
				// and "X". Merging the default instance changes nothing and returns at once.
				if (other == Dept.getDefaultInstance())
					return this;
				if (other.hasDepartmentName()) {
					bitField0_ |= 0x00000001;
					// Takes the stored object of other as it is, String or ByteString, without
					// decoding it.
					departmentName_ = other.departmentName_;
					onChanged();
				}
				if (other.hasDepartmentNumber()) {
					bitField0_ |= 0x00000002;
					departmentNumber_ = other.departmentNumber_;
					onChanged();
				}
				if (other.hasDisplayId()) {
					bitField0_ |= 0x00000004;
					displayId_ = other.displayId_;
					onChanged();
				}
				if (other.hasDisplayName()) {
					bitField0_ |= 0x00000008;
					displayName_ = other.displayName_;
					onChanged();
				}
				if (other.hasIsRoot()) {
					bitField0_ |= 0x00000010;
					isRoot_ = other.isRoot_;
					onChanged();
				}
				if (other.hasMail()) {
					bitField0_ |= 0x00000020;
					mail_ = other.mail_;
					onChanged();
				}
				if (other.hasModifytimestamp()) {
					bitField0_ |= 0x00000040;
					modifytimestamp_ = other.modifytimestamp_;
					onChanged();
				}
				if (other.hasOstyle()) {
					bitField0_ |= 0x00000080;
					ostyle_ = other.ostyle_;
					onChanged();
				}
				if (other.hasParentId()) {
					bitField0_ |= 0x00000100;
					parentId_ = other.parentId_;
					onChanged();
				}
				if (other.hasParentName()) {
					bitField0_ |= 0x00000200;
					parentName_ = other.parentName_;
					onChanged();
				}
				if (other.hasPersonIncharge()) {
					bitField0_ |= 0x00000400;
					personIncharge_ = other.personIncharge_;
					onChanged();
				}
				if (other.hasCode()) {
					bitField0_ |= 0x00000800;
					code_ = other.code_;
					onChanged();
				}
				if (other.hasDisplayNameEn()) {
					bitField0_ |= 0x00001000;
					displayNameEn_ = other.displayNameEn_;
					onChanged();
				}
				// Unknown fields of other are added to this builder's own.
				this.mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			@Override
			public final boolean isInitialized() {
				// Recomputed on every call, since a builder can still change.
				if (!hasDepartmentNumber()) {

					return false;
				}
				return true;
			}

			public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				Dept parsedMessage = null;
				try {
					// Parses a whole Dept from the stream, which then is merged into this builder
					// by its set fields.
					parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					// On a parse failure the half-read Dept from the exception is still merged in
					// the finally block before the exception goes on, so the builder keeps what
					// was read.
					parsedMessage = (Dept) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			/**
			 * Same bit layout as Dept: bit 1 << (n - 1) for field n.
			 */
			private int bitField0_;

			// optional string departmentName = 1;
			private Object departmentName_ = "";

			/**
			 * <code>optional string departmentName = 1;</code>
			 */
			public boolean hasDepartmentName() {
				return ((bitField0_ & 0x00000001) == 0x00000001);
			}

			/**
			 * <code>optional string departmentName = 1;</code>
			 */
			public String getDepartmentName() {
				Object ref = departmentName_;
				// Unlike the getter on Dept, this one always keeps the decoded String, even for
				// bytes that are not valid UTF-8, so after the first call getDepartmentNameBytes
				// returns the re-encoded text, not the bytes that were set.
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					departmentName_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>optional string departmentName = 1;</code>
			 */
			public ByteString getDepartmentNameBytes() {
				Object ref = departmentName_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					departmentName_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>optional string departmentName = 1;</code>
			 */
			public Builder setDepartmentName(String value) {
				// Rejects null with NullPointerException; clearDepartmentName is the way to drop a
				// value.
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000001;
				departmentName_ = value;
				// Reports the change to a parent builder, if this builder belongs to one.
				onChanged();
				return this;
			}

			/**
			 * <code>optional string departmentName = 1;</code>
			 */
			public Builder clearDepartmentName() {
				// Clears the bit and puts back the default instance's value, "", so has returns
				// false and get returns "".
				bitField0_ = (bitField0_ & ~0x00000001);
				departmentName_ = getDefaultInstance().getDepartmentName();
				onChanged();
				return this;
			}

			/**
			 * <code>optional string departmentName = 1;</code>
			 */
			public Builder setDepartmentNameBytes(ByteString value) {
				// Stores the bytes as given, with no UTF-8 check; the getter decodes them later.
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000001;
				departmentName_ = value;
				onChanged();
				return this;
			}

			// required string departmentNumber = 2;
			private Object departmentNumber_ = "";

			/**
			 * <code>required string departmentNumber = 2;</code>
			 */
			public boolean hasDepartmentNumber() {
				return ((bitField0_ & 0x00000002) == 0x00000002);
			}

			/**
			 * <code>required string departmentNumber = 2;</code>
			 */
			public String getDepartmentNumber() {
				Object ref = departmentNumber_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					departmentNumber_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>required string departmentNumber = 2;</code>
			 */
			public ByteString getDepartmentNumberBytes() {
				Object ref = departmentNumber_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					departmentNumber_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>required string departmentNumber = 2;</code>
			 */
			public Builder setDepartmentNumber(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				// Sets the required field; without this, or a parsed or merged value, build
				// throws.
				bitField0_ |= 0x00000002;
				departmentNumber_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>required string departmentNumber = 2;</code>
			 */
			public Builder clearDepartmentNumber() {
				// After this, build throws until departmentNumber is set again.
				bitField0_ = (bitField0_ & ~0x00000002);
				departmentNumber_ = getDefaultInstance().getDepartmentNumber();
				onChanged();
				return this;
			}

			/**
			 * <code>required string departmentNumber = 2;</code>
			 */
			public Builder setDepartmentNumberBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000002;
				departmentNumber_ = value;
				onChanged();
				return this;
			}

			// optional string displayId = 3;
			private Object displayId_ = "";

			/**
			 * <code>optional string displayId = 3;</code>
			 */
			public boolean hasDisplayId() {
				return ((bitField0_ & 0x00000004) == 0x00000004);
			}

			/**
			 * <code>optional string displayId = 3;</code>
			 */
			public String getDisplayId() {
				Object ref = displayId_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					displayId_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>optional string displayId = 3;</code>
			 */
			public ByteString getDisplayIdBytes() {
				Object ref = displayId_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					displayId_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>optional string displayId = 3;</code>
			 */
			public Builder setDisplayId(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000004;
				displayId_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional string displayId = 3;</code>
			 */
			public Builder clearDisplayId() {
				bitField0_ = (bitField0_ & ~0x00000004);
				displayId_ = getDefaultInstance().getDisplayId();
				onChanged();
				return this;
			}

			/**
			 * <code>optional string displayId = 3;</code>
			 */
			public Builder setDisplayIdBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000004;
				displayId_ = value;
				onChanged();
				return this;
			}

			// optional string displayName = 4;
			private Object displayName_ = "";

			/**
			 * <code>optional string displayName = 4;</code>
			 */
			public boolean hasDisplayName() {
				return ((bitField0_ & 0x00000008) == 0x00000008);
			}

			/**
			 * <code>optional string displayName = 4;</code>
			 */
			public String getDisplayName() {
				Object ref = displayName_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					displayName_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>optional string displayName = 4;</code>
			 */
			public ByteString getDisplayNameBytes() {
				Object ref = displayName_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					displayName_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>optional string displayName = 4;</code>
			 */
			public Builder setDisplayName(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000008;
				displayName_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional string displayName = 4;</code>
			 */
			public Builder clearDisplayName() {
				bitField0_ = (bitField0_ & ~0x00000008);
				displayName_ = getDefaultInstance().getDisplayName();
				onChanged();
				return this;
			}

			/**
			 * <code>optional string displayName = 4;</code>
			 */
			public Builder setDisplayNameBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000008;
				displayName_ = value;
				onChanged();
				return this;
			}

			// optional string isRoot = 5;
			private Object isRoot_ = "";

			/**
			 * <code>optional string isRoot = 5;</code>
			 */
			public boolean hasIsRoot() {
				return ((bitField0_ & 0x00000010) == 0x00000010);
			}

			/**
			 * <code>optional string isRoot = 5;</code>
			 */
			public String getIsRoot() {
				Object ref = isRoot_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					isRoot_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>optional string isRoot = 5;</code>
			 */
			public ByteString getIsRootBytes() {
				Object ref = isRoot_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					isRoot_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>optional string isRoot = 5;</code>
			 */
			public Builder setIsRoot(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000010;
				isRoot_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional string isRoot = 5;</code>
			 */
			public Builder clearIsRoot() {
				bitField0_ = (bitField0_ & ~0x00000010);
				isRoot_ = getDefaultInstance().getIsRoot();
				onChanged();
				return this;
			}

			/**
			 * <code>optional string isRoot = 5;</code>
			 */
			public Builder setIsRootBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000010;
				isRoot_ = value;
				onChanged();
				return this;
			}

			// optional string mail = 6;
			private Object mail_ = "";

			/**
			 * <code>optional string mail = 6;</code>
			 */
			public boolean hasMail() {
				return ((bitField0_ & 0x00000020) == 0x00000020);
			}

			/**
			 * <code>optional string mail = 6;</code>
			 */
			public String getMail() {
				Object ref = mail_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					mail_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>optional string mail = 6;</code>
			 */
			public ByteString getMailBytes() {
				Object ref = mail_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					mail_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>optional string mail = 6;</code>
			 */
			public Builder setMail(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000020;
				mail_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional string mail = 6;</code>
			 */
			public Builder clearMail() {
				bitField0_ = (bitField0_ & ~0x00000020);
				mail_ = getDefaultInstance().getMail();
				onChanged();
				return this;
			}

			/**
			 * <code>optional string mail = 6;</code>
			 */
			public Builder setMailBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000020;
				mail_ = value;
				onChanged();
				return this;
			}

			// optional string modifytimestamp = 7;
			private Object modifytimestamp_ = "";

			/**
			 * <code>optional string modifytimestamp = 7;</code>
			 */
			public boolean hasModifytimestamp() {
				return ((bitField0_ & 0x00000040) == 0x00000040);
			}

			/**
			 * <code>optional string modifytimestamp = 7;</code>
			 */
			public String getModifytimestamp() {
				Object ref = modifytimestamp_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					modifytimestamp_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>optional string modifytimestamp = 7;</code>
			 */
			public ByteString getModifytimestampBytes() {
				Object ref = modifytimestamp_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					modifytimestamp_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>optional string modifytimestamp = 7;</code>
			 */
			public Builder setModifytimestamp(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				// Marks modifytimestamp with bit 0x40; the text is stored as given, with no check
				// that it holds a time.
				bitField0_ |= 0x00000040;
				modifytimestamp_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional string modifytimestamp = 7;</code>
			 */
			public Builder clearModifytimestamp() {
				bitField0_ = (bitField0_ & ~0x00000040);
				modifytimestamp_ = getDefaultInstance().getModifytimestamp();
				onChanged();
				return this;
			}

			/**
			 * <code>optional string modifytimestamp = 7;</code>
			 */
			public Builder setModifytimestampBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000040;
				modifytimestamp_ = value;
				onChanged();
				return this;
			}

			// optional string ostyle = 8;
			private Object ostyle_ = "";

			/**
			 * <code>optional string ostyle = 8;</code>
			 */
			public boolean hasOstyle() {
				return ((bitField0_ & 0x00000080) == 0x00000080);
			}

			/**
			 * <code>optional string ostyle = 8;</code>
			 */
			public String getOstyle() {
				Object ref = ostyle_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					ostyle_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>optional string ostyle = 8;</code>
			 */
			public ByteString getOstyleBytes() {
				Object ref = ostyle_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					ostyle_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>optional string ostyle = 8;</code>
			 */
			public Builder setOstyle(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000080;
				ostyle_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional string ostyle = 8;</code>
			 */
			public Builder clearOstyle() {
				bitField0_ = (bitField0_ & ~0x00000080);
				ostyle_ = getDefaultInstance().getOstyle();
				onChanged();
				return this;
			}

			/**
			 * <code>optional string ostyle = 8;</code>
			 */
			public Builder setOstyleBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000080;
				ostyle_ = value;
				onChanged();
				return this;
			}

			// optional string parentId = 9;
			private Object parentId_ = "";

			/**
			 * <code>optional string parentId = 9;</code>
			 */
			public boolean hasParentId() {
				return ((bitField0_ & 0x00000100) == 0x00000100);
			}

			/**
			 * <code>optional string parentId = 9;</code>
			 */
			public String getParentId() {
				Object ref = parentId_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					parentId_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>optional string parentId = 9;</code>
			 */
			public ByteString getParentIdBytes() {
				Object ref = parentId_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					parentId_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>optional string parentId = 9;</code>
			 */
			public Builder setParentId(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				// Marks parentId as set with bit 0x100.
				bitField0_ |= 0x00000100;
				parentId_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional string parentId = 9;</code>
			 */
			public Builder clearParentId() {
				bitField0_ = (bitField0_ & ~0x00000100);
				parentId_ = getDefaultInstance().getParentId();
				onChanged();
				return this;
			}

			/**
			 * <code>optional string parentId = 9;</code>
			 */
			public Builder setParentIdBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000100;
				parentId_ = value;
				onChanged();
				return this;
			}

			// optional string parentName = 10;
			private Object parentName_ = "";

			/**
			 * <code>optional string parentName = 10;</code>
			 */
			public boolean hasParentName() {
				return ((bitField0_ & 0x00000200) == 0x00000200);
			}

			/**
			 * <code>optional string parentName = 10;</code>
			 */
			public String getParentName() {
				Object ref = parentName_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					parentName_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>optional string parentName = 10;</code>
			 */
			public ByteString getParentNameBytes() {
				Object ref = parentName_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					parentName_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>optional string parentName = 10;</code>
			 */
			public Builder setParentName(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000200;
				parentName_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional string parentName = 10;</code>
			 */
			public Builder clearParentName() {
				bitField0_ = (bitField0_ & ~0x00000200);
				parentName_ = getDefaultInstance().getParentName();
				onChanged();
				return this;
			}

			/**
			 * <code>optional string parentName = 10;</code>
			 */
			public Builder setParentNameBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000200;
				parentName_ = value;
				onChanged();
				return this;
			}

			// optional string personIncharge = 11;
			private Object personIncharge_ = "";

			/**
			 * <code>optional string personIncharge = 11;</code>
			 */
			public boolean hasPersonIncharge() {
				return ((bitField0_ & 0x00000400) == 0x00000400);
			}

			/**
			 * <code>optional string personIncharge = 11;</code>
			 */
			public String getPersonIncharge() {
				Object ref = personIncharge_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					personIncharge_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>optional string personIncharge = 11;</code>
			 */
			public ByteString getPersonInchargeBytes() {
				Object ref = personIncharge_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					personIncharge_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>optional string personIncharge = 11;</code>
			 */
			public Builder setPersonIncharge(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000400;
				personIncharge_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional string personIncharge = 11;</code>
			 */
			public Builder clearPersonIncharge() {
				bitField0_ = (bitField0_ & ~0x00000400);
				personIncharge_ = getDefaultInstance().getPersonIncharge();
				onChanged();
				return this;
			}

			/**
			 * <code>optional string personIncharge = 11;</code>
			 */
			public Builder setPersonInchargeBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000400;
				personIncharge_ = value;
				onChanged();
				return this;
			}

			// optional string code = 12;
			private Object code_ = "";

			/**
			 * <code>optional string code = 12;</code>
			 */
			public boolean hasCode() {
				return ((bitField0_ & 0x00000800) == 0x00000800);
			}

			/**
			 * <code>optional string code = 12;</code>
			 */
			public String getCode() {
				Object ref = code_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					code_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>optional string code = 12;</code>
			 */
			public ByteString getCodeBytes() {
				Object ref = code_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					code_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>optional string code = 12;</code>
			 */
			public Builder setCode(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				// Marks code as set with bit 0x800.
				bitField0_ |= 0x00000800;
				code_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional string code = 12;</code>
			 */
			public Builder clearCode() {
				bitField0_ = (bitField0_ & ~0x00000800);
				code_ = getDefaultInstance().getCode();
				onChanged();
				return this;
			}

			/**
			 * <code>optional string code = 12;</code>
			 */
			public Builder setCodeBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000800;
				code_ = value;
				onChanged();
				return this;
			}

			// optional string displayNameEn = 13;
			private Object displayNameEn_ = "";

			/**
			 * <code>optional string displayNameEn = 13;</code>
			 */
			public boolean hasDisplayNameEn() {
				return ((bitField0_ & 0x00001000) == 0x00001000);
			}

			/**
			 * <code>optional string displayNameEn = 13;</code>
			 */
			public String getDisplayNameEn() {
				Object ref = displayNameEn_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					displayNameEn_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>optional string displayNameEn = 13;</code>
			 */
			public ByteString getDisplayNameEnBytes() {
				Object ref = displayNameEn_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					displayNameEn_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>optional string displayNameEn = 13;</code>
			 */
			public Builder setDisplayNameEn(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				// Marks displayNameEn with bit 0x1000, the last bit in use.
				bitField0_ |= 0x00001000;
				displayNameEn_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional string displayNameEn = 13;</code>
			 */
			public Builder clearDisplayNameEn() {
				// Clears bit 0x1000 and restores "", so a Dept built afterwards leaves field 13
				// out when written.
				bitField0_ = (bitField0_ & ~0x00001000);
				displayNameEn_ = getDefaultInstance().getDisplayNameEn();
				onChanged();
				return this;
			}

			/**
			 * <code>optional string displayNameEn = 13;</code>
			 */
			public Builder setDisplayNameEnBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00001000;
				displayNameEn_ = value;
				onChanged();
				return this;
			}
		}

		static {
			// The true argument picks the constructor that reads no input; initFields then gives
			// the default instance its "" values.
			defaultInstance = new Dept(true);
			defaultInstance.initFields();
		}
	}

	/**
	 * Set by the assigner when the file descriptor is built; read by the getDescriptor and
	 * getDescriptorForType methods of Dept and Builder.
	 */
	private static Descriptors.Descriptor internal_static_Dept_descriptor;

	/**
	 * Maps each field of the descriptor to the Dept and Builder methods named after it, for the
	 * reflective access of GeneratedMessage.
	 */
	private static GeneratedMessage.FieldAccessorTable internal_static_Dept_fieldAccessorTable;

	private static Descriptors.FileDescriptor descriptor;

	static {
		// The schema in serialized descriptor form, split across string literals; it must describe
		// exactly the fields and numbers this class reads and writes.
		String[] descriptorData = { "\n\026OrganizationDept.proto\"\212\002\n\004Dept\022\026\n\016"
				+ "departmentName\030\001 \001(\t\022\030\n\020departmentNumber"
				+ "\030\002 \002(\t\022\021\n\tdisplayId\030\003 \001(\t\022\023"
				+ "\n\013displayName\030\004 \001(\t\022\016\n\006isRoot\030\005"
				+ " \001(\t\022\014\n\004mail\030\006 \001(\t\022\027\n\017modi"
				+ "fytimestamp\030\007 \001(\t\022\016\n\006ostyle\030\010 \001"
				+ "(\t\022\020\n\010parentId\030\t \001(\t\022\022\n\nparentNam"
				+ "e\030\n \001(\t\022\026\n\016personIncharge\030\013 \001(\t\022"
				+ "\014\n\004code\030\014 \001(\t\022\025\n\rdisplayNameEn\030\r"
				+ " \001(\tB*\n\024com.branoro.model.pbB\022PbOrganizationDept" };
		// Called once with the finished descriptor; it stores the descriptor and builds the
		// accessor table from it.
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
					public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor fd) {
						descriptor = fd;
						// Dept is message type 0, the first message in the file.
						internal_static_Dept_descriptor = getDescriptor().getMessageTypes().get(0);
						// The names are the field names with a capital first letter, in
						// field-number order; the table finds getDepartmentName, setDepartmentName
						// and the rest by adding prefixes to them.
						internal_static_Dept_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
								internal_static_Dept_descriptor,
								new String[] { "DepartmentName", "DepartmentNumber", "DisplayId", "DisplayName", "IsRoot", "Mail", "Modifytimestamp", "Ostyle", "ParentId", "ParentName", "PersonIncharge", "Code", "DisplayNameEn", });
						// Returns null because there are no extensions to register.
						return null;
					}
				};
		// Builds the file descriptor from descriptorData with no dependencies and then runs the
		// assigner; this happens when PbOrganizationDept is first initialized.
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {}, assigner);
	}

}

/*
 * Builds purchase prompts for numbered in-game options and sends an order text message through the
 * wireless messaging API. selectOption records an option that is not yet owned, raises
 * refreshPending and posts an event. buildOptionText consumes that flag once and sets costPerSms,
 * messageCount, orderTag and reviveMode before returning the prompt. sendOrderSms composes its
 * payload from orderTag and reviveMode, so buildOptionText must run first for the tag to match the
 * chosen option. unlockOption sets the ownership flags that isOptionBought and selectOption read.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsOrder {
      /**
       * Divides costPerSms to give messageCount: a cost of 2 gives 1 message and a cost of 4 gives
       * 2.
       */
      static int unitPrice = 2;
      /**
       * -1 means no option is selected. Choosing the same id again returns false without a new
       * prompt.
       */
      public static int selectedOption = -1;
      public static boolean refreshPending = false;
      /**
       * Only option 0 sets these three flags, and unlockOption sets all of them together.
       */
      static boolean option0Bought = false;
      static boolean option0Active = false;
      static boolean option0Saved = false;
      static boolean option7Bought = false;
      static boolean option9Bought = false;
      static boolean option11Bought = false;
      static boolean option12Bought = false;
      static int maxOptions = 999;
      private static boolean option13Bought = false;
      private static int pendingCount = 0;
      /**
       * sendOrderSms joins these codes with single spaces into the message payload. orderTag is
       * the only one reassigned, by buildOptionText.
       */
      private static String prefixCode = "72";
      private static String sendCode = "056";
      private static String keyword = "JG";
      private static String recipientNumber = "10600000000";
      private static String modelCode = "N7370";
      private static String regionCode = "FR";
      private static String carrierCode = "SEC";
      private static String channelId = "ICID";
      private static String suffixCode = "0";
      private static String orderTag = "";
      private static int lastOrderIndex = -1;
      private static String lastMessage = "";
      static int sentCount = 0;
      static int failCount = 0;
      static int messageCount;
      private static int costPerSms;
      /**
       * Set only for option 8. It suppresses both the price text and the actual send unless option
       * 11 is owned.
       */
      private static boolean reviveMode = false;
      /**
       * Snapshot of Game.flag taken when an option is selected.
       */
      static boolean savedMode = false;

      /**
       * Returns null unless a selection is pending, so each selectOption call yields one prompt
       * and a second call returns null. Options 11 and 12 cost 4 and the other listed ids cost 2.
       * Other ids keep the previous costPerSms, which starts at 0. For option 11, costPerSms is 4
       * and messageCount is 4/2 = 2.
       */
      public static String buildOptionText(int optionId, String label) {
            if (refreshPending) {
                  switch(optionId) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 13:
                        costPerSms = 2;
                        break;
                  case 11:
                  case 12:
                        costPerSms = 4;
                  }

                  // The flag is cleared before the text is built, so the result is consumed even
                  // if the caller discards it.
                  refreshPending = false;
                  messageCount = costPerSms / unitPrice;
                  StringBuffer text = new StringBuffer();
                  // Reset on every prompt so that only option 8 leaves it set.
                  reviveMode = false;
                  switch(optionId) {
                  case 0:
                        orderTag = "13 ";
                        // orderTag is a two-part code separated by a space, here "13 01". Options
                        // 12 and 13 produce the same tag.
                        orderTag = new StringBuffer(String.valueOf("13 ")).append("01").toString();
                        text.append("\u5f00\u542f\u53cc\u500d\u8f85\u52a9(\u91d1\u94b1,\u7ecf\u9a8c,\u7269\u54c1\u6389\u843d\u83b7\u53d6\u5747\u7ffb\u500d)");
                        break;
                  case 1:
                        orderTag = "06 ";
                        orderTag = new StringBuffer(String.valueOf("06 ")).append("02").toString();
                        text.append("\u53ef\u5f97\u523010000\u91d1\u5e01");
                        break;
                  case 2:
                        orderTag = "15 ";
                        orderTag = new StringBuffer(String.valueOf("15 ")).append("03").toString();
                        text.append("\u7b49\u7ea7\u63d0\u53473\u7ea7");
                        break;
                  case 3:
                        orderTag = "04 ";
                        orderTag = new StringBuffer(String.valueOf("04 ")).append("04").toString();
                        text.append("\u8d2d\u4e70\u9876\u7ea7\u88c5\u5907 #");
                        // The item ids come from slot 32 of actors 0, 2 and 4 when
                        // MenuScreen2.selected is 0, and of actors 1, 3 and 5 otherwise.
                        if (MenuScreen2.selected == 0) {
                              text.append(new StringBuffer(String.valueOf(ActorTable.actors[0].items[32].id))
                                    .append(",").append(ActorTable.actors[2].items[32].id).append(",")
                                    .append(ActorTable.actors[4].items[32].id).append("/ ").toString());
                        } else {
                              text.append(new StringBuffer(String.valueOf(ActorTable.actors[1].items[32].id))
                                    .append(",").append(ActorTable.actors[3].items[32].id).append(",")
                                    .append(ActorTable.actors[5].items[32].id).append("/ ").toString());
                        }
                        break;
                  case 4:
                        orderTag = "12 ";
                        orderTag = new StringBuffer(String.valueOf("12 ")).append("05").toString();
                        text.append("\u91cd\u7f6e\u6280\u80fd\u70b9\u548c\u5c5e\u6027\u70b9");
                        break;
                  case 5:
                  case 6:
                  // Options 5, 6 and unknown ids add no description and leave orderTag unchanged.
                  // Option 7 also leaves orderTag unchanged.
                  default:
                        break;
                  case 7:
                        text.append("\u5f00\u542f\u5373\u65f6\u4fdd\u5b58\u529f\u80fd");
                        break;
                  case 8:
                        reviveMode = true;
                        orderTag = "02 ";
                        orderTag = new StringBuffer(String.valueOf("02 ")).append("06").toString();
                        text.append("\u539f\u5730\u590d\u6d3b");
                        break;
                  case 9:
                        orderTag = "17 ";
                        orderTag = new StringBuffer(String.valueOf("17 ")).append("09").toString();
                        text.append("\u5f00\u542f\u5927\u5730\u56fe\u76f4\u63a5\u4f20\u9001\u529f\u80fd");
                        break;
                  case 10:
                        orderTag = "17 ";
                        orderTag = new StringBuffer(String.valueOf("17 ")).append("07").toString();
                        text.append("\u8d2d\u4e70\u6280\u80fd\u70b9\u30105\u70b9\u3011");
                        break;
                  case 11:
                        orderTag = "17 ";
                        orderTag = new StringBuffer(String.valueOf("17 ")).append("08").toString();
                        text.append("\u7acb\u5373\u4f18\u60e0\u8d2d\u4e70\u301050000\u91d1\u5e01\u3011(\u5f00\u542f\u5168\u90e8\u5b8c\u6574\u5267\u60c5)");
                        break;
                  case 12:
                        orderTag = "01 ";
                        orderTag = new StringBuffer(String.valueOf("01 ")).append("09").toString();
                        text.append("\u5f00\u542f\u4e4b\u540e\u6240\u6709\u5267\u60c5");
                        break;
                  case 13:
                        orderTag = "01 ";
                        orderTag = new StringBuffer(String.valueOf("01 ")).append("09").toString();
                        text.append("\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650");
                        break;
                  }

                  // The price and message count are appended unless option 8 is chosen while
                  // option 11 is not owned. In that case the prompt holds only the description.
                  if (option11Bought || !reviveMode) {
                        text.append("\uff0c\u53ea\u9700\u4fe1\u606f\u8d39#");
                        text.append(costPerSms);
                        text.append("/\u5143\uff0c\u9700\u53d1\u9001#");
                        text.append(messageCount);
                        text.append("/\u6761\u77ed\u4fe1\uff0c#");
                        text.append(unitPrice);
                        text.append("/\u5143^/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u662f\u5426\u786e\u5b9a\uff1f");
                  }

                  return text.toString();
            } else {
                  return null;
            }
      }

      /**
       * Only ids 0, 7, 9, 11, 12 and 13 are tracked. Every other id always reports false and can
       * be bought repeatedly.
       */
      public static boolean isOptionBought(int optionId) {
            boolean bought = false;
            switch(optionId) {
            case 0:
                  bought = option0Bought;
                  break;
            case 7:
                  bought = option7Bought;
                  break;
            case 9:
                  bought = option9Bought;
                  break;
            case 11:
                  bought = option11Bought;
                  break;
            case 12:
                  bought = option12Bought;
                  break;
            case 13:
                  bought = option13Bought;
            }

            return bought;
      }

      /**
       * Returns true only when the option is already owned, and then nothing changes. A false
       * result means either the same option is already pending or a new prompt has just been
       * queued.
       */
      public static boolean selectOption(int optionId) {
            if (SmsOrder.selectedOption == optionId) {
                  return false;
            } else {
                  boolean bought = false;
                  switch(optionId) {
                  case 0:
                        bought = option0Bought;
                        break;
                  case 7:
                        bought = option7Bought;
                        break;
                  case 9:
                        bought = option9Bought;
                        break;
                  case 11:
                        bought = option11Bought;
                        break;
                  case 12:
                        bought = option12Bought;
                        break;
                  case 13:
                        bought = option13Bought;
                  }

                  if (!bought) {
                        SmsOrder.selectedOption = optionId;
                        refreshPending = true;
                        // Snapshots Game.flag, then posts event -1 through Game.events with
                        // argument 0.
                        savedMode = Game.flag;
                        Game.events.sendEvent((byte)-1, 0);
                  }

                  return bought;
            }
      }

      /**
       * Only tracked ids set flags. Id 13 falls through into empty labels, and other ids are
       * ignored.
       */
      public static void unlockOption(int optionId) {
            switch(optionId) {
            case 0:
                  option0Bought = true;
                  option0Active = true;
                  option0Saved = true;
                  return;
            case 7:
                  option7Bought = true;
                  return;
            case 9:
                  option9Bought = true;
                  return;
            case 11:
                  option11Bought = true;
                  return;
            case 12:
                  option12Bought = true;
                  return;
            case 13:
                  option13Bought = true;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
            }
      }

      /**
       * Returns true without sending when option 8 is chosen and option 11 is not owned, so the
       * caller sees success. Otherwise the payload joins keyword, prefix, sendCode, "Z600",
       * region, carrier, channel, model, suffix, orderTag and "Z600", separated by single spaces.
       */
      public static boolean sendOrderSms(GameMidlet midlet) {
            if (reviveMode && !option11Bought) {
                  return true;
            } else {
                  Object request = null;
                  Object response = null;
                  String number = SmsOrder.recipientNumber;
                  String payload = (new StringBuffer(String.valueOf(keyword))).append(" ").append(prefixCode).append(" ")
                        .append(SmsOrder.sendCode).append(" Z600 ").append(regionCode).append(" ").append(carrierCode)
                        .append(" ").append(channelId).append(" ").append(modelCode).append(" ").append(SmsOrder.suffixCode)
                        .append(" ").append(orderTag).append(" Z600").toString();
                  MessageConnection connection = null;
                  boolean sent = true;

                  try {
                        String address;
                        if ((connection = (MessageConnection)Connector.open(address = (new StringBuffer("sms://")).append(number).toString()))
                              .newMessage("text") == null) {
                              return sendOrderSms(midlet);
                        }

                        TextMessage message = (TextMessage)connection.newMessage("text");
                        message.setAddress(address);
                        message.setPayloadText((new StringBuffer()).append(payload).toString());
                        connection.send(message);
                  } catch (IOException e) {
                        sent = false;
                  } catch (Throwable e) {
                        sent = false;
                  }

                  // A null connection means open failed, which gives false. A failure on close
                  // also returns false, even if the message went out.
                  if (connection != null) {
                        try {
                              connection.close();
                        } catch (Exception e) {
                              return false;
                        }

                        try {
                              // Pauses one second before reporting the result. An interrupt ends
                              // the pause early and is ignored.
                              Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                        }

                        return sent;
                  } else {
                        return false;
                  }
            }
      }
}

public final class GameData {
      static AiEntry[] aiEntries = null;
      static PropertyEntry[] propertyEntries;

      public static void loadAiEntries() {
            String text = Game.textFiles.readText("/option/ai.txt");
            // The header "@count=12\r\n" yields 12. If the file holds fewer records than that,
            // indexOf returns -1 and substring throws.
            int pos = text.indexOf("@count=", 0);
            pos = text.indexOf("=", pos);
            int count = Integer.parseInt(text.substring(pos + 1, text.indexOf("\r\n", pos)));
            aiEntries = new AiEntry[count];

            for(int index = 0; index < count; index++) {
                  int start = text.indexOf("@ai|", pos);
                  pos = text.indexOf("\r\n", start);
                  String line = text.substring(start, pos);
                  AiEntry entry = new AiEntry();
                  int valuePos;
                  // A value runs from the "=" after its tag to the next "|", so "@kind=3|" gives
                  // 3. The value must be followed by "|".
                  entry.aiType = Integer.parseInt(line.substring((valuePos = line
                            .indexOf("=", line.indexOf("@kind"))) + 1, line.indexOf("|", valuePos)));
                  entry.aggression = Integer.parseInt(line.substring((valuePos = line.indexOf("=", line.indexOf("@iq"))) + 1,
                            line.indexOf("|", valuePos)));
                  entry.sightRange = Integer
                        .parseInt(line.substring((valuePos = line.indexOf("=", line.indexOf("@alertarea"))) + 1,
                                  line.indexOf("|", valuePos)));
                  entry.attackRange = Integer
                        .parseInt(line.substring((valuePos = line.indexOf("=", line.indexOf("@attackarea"))) + 1,
                                  line.indexOf("|", valuePos)));
                  // These four flags depend only on whether the tag appears in the line; any value
                  // written after the tag is ignored.
                  entry.flying = line.indexOf("@fly") != -1;
                  entry.rooted = line.indexOf("@stop") != -1;
                  entry.canCast = line.indexOf("@magicattack") != -1;
                  entry.canAttack = line.indexOf("@selfattack") != -1;
                  aiEntries[index] = entry;
            }

      }

      public static void loadProperties() {
            String text = Game.textFiles.readText("/option/property.txt");
            int pos = text.indexOf("@count=", 0);
            pos = text.indexOf("=", pos);
            int count = Integer.parseInt(text.substring(pos + 1, text.indexOf("\r\n", pos)));
            propertyEntries = new PropertyEntry[count];

            for(int index = 0; index < count; index++) {
                  int start = text.indexOf("@property", pos);
                  pos = text.indexOf("END", start);
                  String block = text.substring(start, pos);
                  // valuePos starts at the block's first "=", so the "@shadow" search begins after
                  // that value.
                  int valuePos = block.indexOf("=");
                  block.substring(valuePos + 1, block.indexOf("|", valuePos));
                  // "@Relive" is matched anywhere in the block, independent of the ordered walk.
                  boolean relive = block.indexOf("@Relive") != -1;

                  int shadow = Integer
                        .parseInt(block.substring((valuePos = block.indexOf("=", block.indexOf("@shadow", valuePos))) + 1,
                                  block.indexOf("|", valuePos)));
                  Integer.parseInt(block.substring((valuePos = block.indexOf("=", block.indexOf("@Element", valuePos))) + 1,
                            block.indexOf("|", valuePos)));
                  int speed = Integer
                        .parseInt(block.substring((valuePos = block.indexOf("=", block.indexOf("@speed", valuePos))) + 1,
                                  block.indexOf("|", valuePos)));
                  int animation = Integer
                        .parseInt(block.substring((valuePos = block.indexOf("=", block.indexOf("@ani", valuePos))) + 1,
                                  block.indexOf("|", valuePos)));
                  // The first "@ai" after "@ani" is taken, so "@ai" must come before "@aidatt",
                  // which also starts with those letters.
                  int ai = Integer
                        .parseInt(block.substring((valuePos = block.indexOf("=", block.indexOf("@ai", valuePos))) + 1,
                                  block.indexOf("|", valuePos)));
                  int hp = Integer
                        .parseInt(block.substring((valuePos = block.indexOf("=", block.indexOf("@hp", valuePos))) + 1,
                                  block.indexOf("|", valuePos)));
                  int mp = Integer
                        .parseInt(block.substring((valuePos = block.indexOf("=", block.indexOf("@mp", valuePos))) + 1,
                                  block.indexOf("|", valuePos)));
                  int powA = Integer
                        .parseInt(block.substring((valuePos = block.indexOf("=", block.indexOf("@powA", valuePos))) + 1,
                                  block.indexOf("|", valuePos)));
                  int tecA = Integer
                        .parseInt(block.substring((valuePos = block.indexOf("=", block.indexOf("@tecA", valuePos))) + 1,
                                  block.indexOf("|", valuePos)));
                  int powD = Integer
                        .parseInt(block.substring((valuePos = block.indexOf("=", block.indexOf("@powD", valuePos))) + 1,
                                  block.indexOf("|", valuePos)));
                  int tecD = Integer
                        .parseInt(block.substring((valuePos = block.indexOf("=", block.indexOf("@tecD", valuePos))) + 1,
                                  block.indexOf("|", valuePos)));
                  int[][] magicSkills = null;
                  // The "@magic" table is optional and stays null when the tag is missing; its
                  // text goes to TextParser.parseMatrix with 2 as the second argument.
                  if ((valuePos = block.indexOf("@magic", valuePos)) != -1) {
                        valuePos = block.indexOf("=", valuePos);
                        magicSkills = TextParser.parseMatrix(block.substring(valuePos + 1, block.indexOf("|", valuePos)), 2);
                  }

                  // when "@magic" is absent the search for "@item" starts from -1, i.e. the block start
                  int[][] items = TextParser.parseMatrix(block.substring((valuePos = block.indexOf("=", block.indexOf("@item", valuePos))) + 1,
                        block.indexOf("|", valuePos)), 3);
                  int[] aiAttacks = null;
                  int aidattPos;
                  // The search starts at the "=" of "@item", so "@aidatt" counts only if it
                  // appears after "@item". Separate locals keep valuePos unchanged.
                  if ((aidattPos = block.indexOf("@aidatt", valuePos)) != -1) {
                        int equalsPos = block.indexOf("=", aidattPos);
                        aiAttacks = TextParser.parseVector(block.substring(equalsPos + 1,
                              block.indexOf("|", equalsPos)), 4);
                  }

                  // powA maps to baseAttack, powD to baseDefense, tecA to baseMagic and tecD to
                  // baseMagicDefense.
                  propertyEntries[index] = new PropertyEntry();
                  propertyEntries[index].shadow = shadow;
                  propertyEntries[index].relive = relive;
                  propertyEntries[index].moveSpeed = speed;
                  // The byte cast wraps values outside -128..127, so 200 is stored as -56.
                  propertyEntries[index].kind = (byte)animation;
                  propertyEntries[index].aiIndex = ai;
                  propertyEntries[index].aiAttacks = aiAttacks;
                  propertyEntries[index].baseHp = hp;
                  propertyEntries[index].baseMp = mp;
                  propertyEntries[index].baseAttack = powA;
                  propertyEntries[index].baseDefense = powD;
                  propertyEntries[index].baseMagic = tecA;
                  propertyEntries[index].baseMagicDefense = tecD;
                  propertyEntries[index].itemTable = items;
                  propertyEntries[index].skillTable = magicSkills;
            }

      }
}

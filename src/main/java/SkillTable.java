/**
 * The skills of /option/skill.txt (rows of id, sprite kind, flight length).
 */
public final class SkillTable {
    /**
     * Filled on the first call to find and kept for every later call.
     */
    private static Skill[] skills;

    public static Skill find(int id) {
        if (skills == null) {
            // Each row of three numbers becomes one Skill.
            int[][] rows = TextParser.parseMatrix(Game.textFiles.readText("/option/skill.txt"), 3);
            skills = new Skill[rows.length];
            for (int i = 0; i < rows.length; i++) {
                skills[i] = new Skill();
                skills[i].id = rows[i][0];
                skills[i].kind = (byte) rows[i][1];
                skills[i].effect = rows[i][2];
            }
        }
        // A linear search returns the first skill with a matching id, or null when none matches.
        for (int i = 0; i < skills.length; i++) {
            if (skills[i].id == id) {
                return skills[i];
            }
        }
        return null;
    }
}

{"forecast": {"intervals": [
  {"time": "2014-09-11T03:00:00Z", "temperature": {"value": 12.0}, "sky": {"clouds": "clear"}},
  {"time": "2014-09-11T06:00:00Z", "temperature": {"value": 14.0}, "sky": {"clouds": "clear"}},
  {"time": "2014-09-11T09:00:00Z", "temperature": {"value": 18.0}, "sky": {"clouds": "fair"}},
  {"time": "2014-09-11T12:00:00Z", "temperature": {"value": 21.0}, "sky": {"clouds": "fair"}}
]}}
